/*
 * Stand-in for Google Play services (not the real library): thrown where the services need repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
