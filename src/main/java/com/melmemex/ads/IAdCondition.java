package com.melmemex.ads;

/**
 * Ad加载条件接口
 *
 */
public interface IAdCondition {
    /** 是否可以显示 */
    boolean canShowAd();
    /** 是否重新加载广告 */
    boolean canLoadAd();
}
