/*
 * Stand-in for Google Play services tasks (not the real library): see Task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
