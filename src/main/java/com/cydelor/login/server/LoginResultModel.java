/*
 * Serializable login payload carried in UserBaseModel.data; response fields that are missing keep
 * the defaults here, which are empty strings and Long.MIN_VALUE for birthTime.
 */
package com.cydelor.login.server;

import java.io.Serializable;

public class LoginResultModel implements Serializable{

    private static final long serialVersionUID = 1L;

    /** 用户ID */
    public String uid = "";//String

    /**
     * 验证令牌
     */
    public String token = "";

    /** 用户性别*/
    public int gender;//int

    /** 用户上传的图片 */
    public String headImg="";//String

    /**
     * 用户昵称
     */
    public String userName = "";

    /**
     * 导入类型
     */
    public int type;

    /**
     * 用户生日
     */
    public long birthTime = Long.MIN_VALUE;
}
