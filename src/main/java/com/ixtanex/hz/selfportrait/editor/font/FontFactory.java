/*
 * Builds the list of fonts to choose from. Downloaded fonts come first, in the order ResourceOrder
 * gives, and the bundled asset fonts follow. The asset folder listing is cached in a static field
 * on first use and reused on later calls. getItemByName picks the item type, and isDownloadedItem
 * tells the types apart by path prefix.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontFactory {
	public static final String PATH = "font";
	public static final String TTF = "typeface.ttf";
	public static final String THUMB = "thumb.png";
	/**
	 * This stays null until a listing succeeds. If list throws, the next call tries again.
	 */
	private static String[] itemsInAssets = null;
	
	private static void loadFromAssets(){
		if(itemsInAssets == null){
			try {
				itemsInAssets = AppConfig.getInstance().appContext.getResources().getAssets().list(PATH);
			} catch (IOException e) {
			}
		}
	}

	public static List<FontItem> getListItems(Context context) {
		loadFromAssets();
		List<FontItem> result = new ArrayList<FontItem>();
		// If the asset listing failed, the result is empty and no downloaded fonts are added
		// either.
		if(itemsInAssets!=null){
			String[] orders = ResourceOrder.getSequenceResourceUnique(ResourceInfo.SHOP_RESOURCE_CATE_FONT);
			if(orders!=null && orders.length!=0){
				for(String order:orders){
					// A downloaded entry is skipped when its name ends with an asset folder name,
					// so a bundled font is not listed twice.
					if(!containsInAssets(order)){
						result.add(getItemByName(context,false,order));
					}
				}
			}
			
			if(itemsInAssets != null && itemsInAssets.length > 0){
	    		for(String item:itemsInAssets){
	    			result.add(getItemByName(context,true,item));
	    		}
	    	}
		}
    	return result;
	}
	
	public static FontItem getItemByName(Context mContext,boolean isAssets,String name){
		FontItem item = null;
		if(isAssets){
			item = new AssertFontItem(mContext, PATH + File.separator + name,name);
		}else{
			// Nothing is inserted between the download root and the name, so that root is expected
			// to end with a separator.
			String path = ResourceUtil.DOWNLOAD_FILE_PATH_FONT + name;
	    	item = new DownloadedFontItem(mContext, path,name);
		}
		return item;
	}
	
	private static boolean containsInAssets(String family){
		for(String item:itemsInAssets){
			// The match is by suffix, so for example an order entry "xfont1" also matches the
			// asset "font1".
			if(family.endsWith(item)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isDownloadedItem(FontItem item){
		return TextUtils.isEmpty(item.getPath())?false:item.getPath().startsWith(ResourceUtil.DOWNLOAD_FILE_PATH_FONT);
	}
}
