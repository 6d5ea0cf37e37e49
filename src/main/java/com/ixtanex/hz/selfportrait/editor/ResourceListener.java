package com.ixtanex.hz.selfportrait.editor;

import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;

/**
 * Callbacks the editor uses to unlock, buy and download resources and to post work to the main
 * thread.
 */
public interface ResourceListener {
	
	/**
	 * 处理去分享解锁的相关事宜
	 * @param info 
	 * @param listener true 代表解锁成功，
	 */
	void showShareUnlockDialog(ResourceInfo info, OnBoolResultListener listener);
	
	/**
	 * 去解锁资源页
	 * @param info
	 * @param listener
	 */
	void downloadResourcePage(ResourceInfo info, ResourceDownloadListener listener);
	/**
	 * 显示资源购买界面	
	 * @param cancelable 
	 * @param listener true 代表购买成功 
	 */
	void showPurchaseUnlockDialog(boolean cancelable, OnBoolResultListener listener);
	
	/**
	 * 资源解锁相关处理
	 * @param info
	 * @param listener
	 */
	void unLockResource(ResourceInfo info, OnBoolResultListener listener);
	
	/**
	 * 运行在主线程
	 * @param r
	 */
	void runOnMainThread(Runnable r);
	
	
}
