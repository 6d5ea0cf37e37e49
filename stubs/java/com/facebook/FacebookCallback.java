/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * the outcome of a sign-in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
