/*
 * Declares no fields itself; each screen's subclass adds whatever it needs.
 */
package com.cydelor.challenge.base;

import java.io.Serializable;

/**
 * What one screen hands to the next: each BaseActivity declares its own subclass, and
 * ActivityManager carries it in the starting intent.
 */
public class BaseActivityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
