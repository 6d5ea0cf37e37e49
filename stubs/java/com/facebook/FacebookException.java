/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * an error of a sign-in or graph request.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
