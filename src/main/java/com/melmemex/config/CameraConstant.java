/*
 * Holds one integer constant, 0x1001, named as a request code for the pre-edit screen.
 */
package com.melmemex.config;

public class CameraConstant {
    public static final int REQUEST_CODE_PREEDIT = 0x1001;
}
