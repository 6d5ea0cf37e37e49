/*
 * Small working replacement for Fast Android Networking (not the real library): GET requests are
 * handed on to OkHttp and their results delivered on the main thread.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
