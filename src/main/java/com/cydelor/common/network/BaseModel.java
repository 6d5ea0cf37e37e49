/*
 * Public mutable fields let a JSON converter fill the envelope. A whole instance is Serializable
 * only if T is too.
 */
package com.cydelor.common.network;

import java.io.Serializable;

/** The servers' answer: {"code": 200, "message": "...", "data": ...}. */
public class BaseModel<T> implements Serializable {
    public int code;
    public String message;
    public T data;

    /** Success codes are 200 and 1000; 0 (no code in the answer) counts only when data came. */
    public boolean isSuccess() {
        return code == 200 || code == 1000 || (code == 0 && data != null);
    }
}
