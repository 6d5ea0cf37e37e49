package com.cydelor.login.thirdLogin;

import java.io.Serializable;

/**
 * Profile gathered from Facebook or Google before server login; string fields start as "" except
 * locale, location, hometown and likes.
 */
public class UserInfoFromThirdPart implements Serializable{
    private static final long serialVersionUID = 1L;


    public static final int SEX_TYPE_UNKNOWN = 0;//未知
    public static final int SEX_TYPE_MALE = 1;//男
    public static final int SEX_TYPE_FAMALE = 2;//女
    public static final int SEX_TYPE_CUSTOM = 3;//自定义

    /**
     * Stored in type by the constructor to tell which provider filled the object.
     */
    public static final int USER_TYPE_FACEBOOK = 1;
    public static final int USER_TYPE_GOOGLE = 2;
    public int type;// 当前的登制类型


    public UserInfoFromThirdPart(int type){
        this.type = type;
    }

    /** 用户ID */
    public String userId = "";
    /** 用户姓名: facebook(userName), google(displayName)*/
    public String username = "";
    /** 用户姓 */
    public String firstName = "";
    /** 用户中间名 */
    public String middleName = "";
    /** 用户名 */
    public String lastName = "";
    /** 用户账号 */
    public String account = "";
    /** 用户手机(选填项) */
    public String phone = "";
    /**
     * 用户年龄范围(选填项）
     */
    public String ageRange = "";
    /**
     * 用户邮箱
     */
    public String email = "";

    /** 用户生日（选填项） */
    public String birthday = "";// facebook("MM/dd/yyyy") --> ufotoServer("yyyy-MM-dd")
    /** 用户性别：
     *public static final int SEX_TYPE_UNKNOWN = 0;//未知
     *public static final int SEX_TYPE_MALE = 1;//男
     *public static final int SEX_TYPE_FAMALE = 2;//女
     *public static final int SEX_TYPE_CUSTOM = 3;//自定义
     */
    public int gender = SEX_TYPE_UNKNOWN;
    /** 用户个人详细信息 */
    public String profileLink = "";

    /** 用户头像 */
    public String photoUrl = "";
    /**
     * 用户国家代码 ,Locale
     */
    public String locale;

    /**
     * 用户定位:谷歌地址没有
     */
    public String location;

    /**
     * 用户第三方传递过来的Token
     */
    public String thirdPartToken = "";

    /**
     * 用户家乡
     */
    public String hometown;
    /**
     * 用户喜好
     */
    public String likes;
}
