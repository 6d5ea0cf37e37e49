/*
 * Base for asset packs kept under a root folder, which is either an absolute filesystem path or a
 * path inside the app's assets. openStream picks the source, and the bitmap, text and thumbnail
 * helpers all read through it. Most helpers join the file name onto mRoot, but createBitmap opens
 * its argument exactly as given. Two templates are equal when their roots match.
 */
package com.melmemex.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class Template {
	
	private static final String TAG = "Template";
	//the folder of template
	public String mRoot = null;
	//application context for asset manager of getting resource
	protected Context mContext = null;
	//the weak reference of the holded thumb(bitmap) not load it repeatedly.
	protected WeakReference<Bitmap> mShopThumbRef = null;
	
	public Template(Context context, String root){
		mContext = context;
		mRoot = root;
	}
	
	/**
	 * Pressed and selected states are added before the empty state because StateListDrawable uses
	 * the first entry that matches, so the empty set must come last as the fallback.
	 */
	public StateListDrawable getThumbnail(){
		Bitmap normal= createBitmapScaledByDPI("thumb.png");
		Bitmap pressed = createBitmapScaledByDPI("thumb_pressed.png");
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed},new BitmapDrawable(mContext.getResources(),pressed));
		stateDrawable.addState(new int[]{android.R.attr.state_selected},new BitmapDrawable(mContext.getResources(),pressed));
		stateDrawable.addState(new int[]{}, new BitmapDrawable(mContext.getResources(), normal));
		return stateDrawable;
	}
	
	/**
	 * Subclasses may override this to downsample createBitmap decodes; 1 keeps the image at full
	 * size.
	 */
	public int getSampleSize()
	{
		return 1;
	}
	
	/**
	 * Absolute paths are tried on the filesystem first and, if the file is missing, retried as an
	 * asset path; returns null when neither opens, and the caller must close the stream.
	 */
	protected InputStream openStream(String path){
		if(path.startsWith("/")){
			try {
				return new FileInputStream(path);
			} catch (FileNotFoundException e) {
				LogUtil.logE(TAG,"Warning: Can not find file: "+path);
			}
		}//加载Assets资源
		InputStream ins = null;
		try {
			ins = mContext.getAssets().open(path);
		} catch (IOException e) {
			LogUtil.logE(TAG, "Warning: Can not find file: "+path);
		}
		return ins;
	}
	
	public Bitmap createBitmapScaledByDPI(String fileName){
		Bitmap bmp = null;
		String path=mRoot+"/"+fileName;
		InputStream ins = null;
		try {
			ins = openStream(path);
			if(ins!= null){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				
				// Images are treated as 320 dpi sources and scaled to the screen density, so a 480
				// dpi display gets them at 1.5x; decoding errors yield null.
				opts.inScaled = true;
				opts.inDensity = 320;
				opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
				bmp = BitmapFactory.decodeStream(ins, null, opts);
			}
		} catch (Exception e) {
		}finally{
			CommonUtil.closeSilently(ins);
		}
		return bmp;
	}
	
	public Bitmap createBitmap(String fileName){
		Bitmap bmp = null;
		InputStream ins = null;
		try {
			ins = openStream(fileName);
			if(ins!= null){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				
				opts.inSampleSize = getSampleSize();
				bmp = BitmapFactory.decodeStream(ins, null, opts);
			}
		} catch (Exception e) {
		}finally{
			CommonUtil.closeSilently(ins);
		}
		return bmp;
	}
	
	/**
	 * Returns null on any read failure, including when openStream finds nothing and the reader
	 * cannot be built; EmojiFactory treats null as a failed config load.
	 */
	protected String readText(String fileName){
		String txt= null;
		String path=mRoot+"/"+fileName;
		InputStream	ins= null;
		InputStreamReader insr = null;
		try{
			ins = openStream(path);
			insr = new InputStreamReader(ins);
			StringBuilder strTxt = new StringBuilder();
			int readSize = 0;
			char[] buffer = new char[512];
			while((readSize = insr.read(buffer)) > 0){
				strTxt.append(buffer, 0, readSize);
			}
			txt = strTxt.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			CommonUtil.closeSilently(insr);
			CommonUtil.closeSilently(ins);
		}
		return txt;
	}
	
	@Override
	public boolean equals(Object o){
		boolean equals = false;
		if(this == o){
			equals = true;
		}else if(o != null && o instanceof Template){
			equals = (mRoot.equals(((Template)o).mRoot));
		}
		return equals;
	}
	
	@Override
	public String toString(){
		// Keeps the last path segment with its leading slash, so collage/emojis gives /emojis.
		return mRoot.substring(mRoot.lastIndexOf('/'));
	}
	
	public String getPath(){
		return mRoot;
	}
	
	/**
	 * Only filesystem roots can count as deleted, and only when both the folder and its thumb.png
	 * are gone; asset roots report false unless mRoot is null.
	 */
	public boolean isResourceFileDeleted(){
		boolean isDeleted = false;
		isDeleted = (mRoot == null ||
					(mRoot.startsWith("/") && 
					 !(new File(mRoot).exists()) &&
					 !(new File(mRoot+"/thumb.png").exists())
					)
				);
		return isDeleted;
	}
	
	/**
	 * Cached through a weak reference, so the shop thumbnail is decoded again after the garbage
	 * collector clears it; returns null when the file cannot be decoded.
	 */
	public Bitmap getShopThumb(){
		LogUtil.startLogTime("getThumbnail");
		if(mShopThumbRef == null || mShopThumbRef.get() == null){
			Bitmap thumb = createBitmapScaledByDPI("shop_thumb.jpg");
			if(thumb != null){
				mShopThumbRef = new WeakReference<Bitmap>(thumb);
			}
		}
		LogUtil.stopLogTime("getThumbnail");
		return (mShopThumbRef != null && mShopThumbRef.get() != null?
				mShopThumbRef.get():
				null);
	}
	
}
