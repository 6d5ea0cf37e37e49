package com.melmemex.async;

/** The app's background task (see com.cydelor.fresbo.thumb.async.AsyncTask) under this package's name. */
public abstract class AsyncTask<Params, Progress, Result> extends com.cydelor.fresbo.thumb.async.AsyncTask<Params, Progress, Result> {
}
