package com.elvivia.tva.interfaces;

/**========================
 * This is a generic Callback Interface to be used across the SDK
 *
 *========================
 */
public interface ElviviaGenericCallback<T> {

    /**
     * Called with the typed result when the operation succeeds; onError is called with the failure
     * cause instead.
     */
    void onSuccess(T result);
    void onError(Throwable th);
}
