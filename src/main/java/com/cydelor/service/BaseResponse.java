/*
 * Subclasses set resultCode from body in parseResult, which isSuccess calls on every check before
 * it tests for zero.
 */
package com.cydelor.service;

/** A server answer, parsed on first use; resultCode 0 is success. */
public abstract class BaseResponse {
    protected final String body;
    protected boolean parsed = false;
    /**
     * Starts at -1, so a code that parseResult never set counts as failure.
     */
    protected int resultCode = -1;

    protected BaseResponse(String body) {
        this.body = body;
    }

    protected abstract void parseResult();

    public boolean isSuccess() {
        parseResult();
        return resultCode == 0;
    }
}
