/*
 * Base for preview screens that are swapped inside one activity: it holds the activity and a root
 * view that subclasses fill in, gives empty resume, pause and destroy hooks, and keeps one static
 * ad dialog that all instances share.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.view.View;

import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;

/**
 * Description: resource预览界面的ViewMode的基类
 * 通过ViewPager切换ViewMode避免Activity间经常跳转 产生的卡顿影响用户体验
 * */
public abstract class BaseViewMode {
    protected Activity activity;

    /**
     * Assigned by subclasses when they inflate their layout; getRootView returns null until then.
     */
    protected View rootView;

    //当前类型的Ad全局只允许存在一个，不允许出现重复多次弹出Ad的Dialog
    public static ResourceDownloadAdDialog mDialogAds = null;

    /**
     * 获取该ViewMode对应的所有视图的根视图
     * */
    public View getRootView(){
        return rootView;
    }

    public BaseViewMode(Activity activity){
        this.activity = activity;
    }

    public void resume(){}

    public void pause(){}

    public void destroy(){}
}
