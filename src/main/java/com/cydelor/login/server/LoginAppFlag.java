/*
 * Lists app flags, each carrying its integer code in appFlag.
 */
package com.cydelor.login.server;

public enum  LoginAppFlag {

    OTHER(0),
    APP_SOCIAL(3),
    APP_SWEET_SOCIAL(4),
    APP_SWEET_CHL(5);

    LoginAppFlag(int flag){
        this.appFlag = flag;
    }

    public int appFlag;

}
