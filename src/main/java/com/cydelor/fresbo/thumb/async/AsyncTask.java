/*
 * Seals doInBackground and onPostExecute as final and forwards them, so subclasses implement
 * runInBackground and may override the empty onResult.
 */
package com.cydelor.fresbo.thumb.async;

/**
 * The platform AsyncTask with its two steps under other names: runInBackground(Params...) runs in
 * the background and onResult(Result) on the main thread with its result.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    protected abstract Result runInBackground(Params... params);

    protected void onResult(Result result) {
    }

    @Override
    protected final Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        onResult(result);
    }
}
