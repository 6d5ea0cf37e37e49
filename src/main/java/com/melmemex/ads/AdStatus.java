/*
 * Load states of a VideoAdItem as distinct single-bit values, which that class compares by
 * equality.
 */
package com.melmemex.ads;

public class AdStatus {
    public static final int UNKNOW = 0x00000001;//原始状态，未加载

    public static final int LOADING = 0x00000002;
    public static final int LOADSUCCESS = 0x00000004;
    public static final int LOADFAIL = 0x00000008;

    public static final int SHOWED = 0x00000010;

}
