package com.cydelor.fresbo.thumb.async;

/**
 * The platform AsyncTask with its two steps under short names: a(Params...) runs in the background
 * and a(Result) on the main thread with its result.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    protected abstract Result a(Params... params);

    protected void a(Result result) {
    }

    @Override
    protected final Result doInBackground(Params... params) {
        return a(params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        a(result);
    }
}
