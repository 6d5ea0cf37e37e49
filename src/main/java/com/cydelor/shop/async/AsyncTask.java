package com.cydelor.shop.async;

/**
 * The shop's background task: the platform AsyncTask under this package's name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
