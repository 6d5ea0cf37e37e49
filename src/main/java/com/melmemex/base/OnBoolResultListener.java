/*
 * Callback that hands a single true-or-false result back to its caller.
 */
package com.melmemex.base;

public interface OnBoolResultListener {

    void onResultAttached(boolean result);

}
