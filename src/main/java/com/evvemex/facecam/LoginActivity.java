/*
 * Two static int constants with distinct bit values, 0x08 and 0x10.
 */
package com.evvemex.facecam;

public class LoginActivity {
    public static final int OPEN_LOGINPAGE        = 0x08;
    public static final int OPEN_LOGINPAGE_WITHOTHER = 0x10;

}
