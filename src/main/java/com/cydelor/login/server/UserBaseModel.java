/*
 * Response envelope shared by the login API: Gson reads the status code from c, the message from
 * message, msg or m, and the payload from d.
 */
package com.cydelor.login.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBaseModel<T> implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 状态码
     */
    @SerializedName("c")
    public int code;

    /**
     * 提示信息
     */
    @SerializedName(value = "message", alternate = {"msg", "m"})
    public String message;

    /**
     * 相关数据
     */
    @SerializedName("d")
    public T data;

}
