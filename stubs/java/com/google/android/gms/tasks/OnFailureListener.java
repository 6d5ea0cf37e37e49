/*
 * Stand-in for Google Play services tasks (not the real library): see Task.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
