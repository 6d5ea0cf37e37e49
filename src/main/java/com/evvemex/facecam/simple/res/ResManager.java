/*
 * Gathers makeup templates from three sources: the built-in list in assets, downloaded folders in
 * simple_v2 under the app's files directory, and cloud package records from
 * MakeUpShopResourceServer. getLocalTemplate merges downloads with asset templates and drops
 * downloads that match an asset template. getCloudTemplate maps cloud packages onto YunTemplate
 * objects pointing at their download folder. downLoadYunTemplate starts a zip download beside that
 * folder and uses mDownloadList to ignore repeat requests for the same URL until removeZipUrl
 * clears it.
 */
package com.evvemex.facecam.simple.res;

import android.content.Context;
import android.content.res.Resources;

import com.evvemex.facecam.R;
import com.evvemex.facecam.simple.widget.MakeListItemView;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.server.MakeUpShopResourceServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResManager {

	public static final String MKDIR_NAME = "simple_v2";
	private static final String TAG = ResManager.class.getSimpleName();
	private String LOCAL_SAVE_DIR = null;
	public static final String MATERIAL_PACK_JSON = "material_pack.json";
	public static final String CONFIG_JSON = "string.json";

	private Context mContext;
	private Downloader mDownloader = new Downloader();
	/**
	 * Zip URLs whose download has been started; callers share it through getDownloadList and trim
	 * it through removeZipUrl.
	 */
	private List<String> mDownloadList = new ArrayList<String>();

	public ResManager(Context context) {
		mContext = context;
		// Every disk path in this class is built from this directory, which is created here if it
		// is missing.
		LOCAL_SAVE_DIR = mContext.getFilesDir().getAbsolutePath() + File.separator + MKDIR_NAME;
		File dir = new File(LOCAL_SAVE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 返回本地素材列表
	 * 
	 * @return 返回内部模版和保存到文件的模版
	 */
	public List<LocalTemplate> getLocalTemplate(Context context) {
		List<LocalTemplate> localTemplates = loadFromFile();
		List<LocalTemplate> localTemplateAll = new ArrayList<LocalTemplate>();
        List<LocalTemplate> localTemplatesFromAssets = loadFromAssets();

		// Downloads come first in the result, in loadFromFile order, followed by all asset
		// templates in their array order; a null from loadFromFile simply contributes nothing.
		if (localTemplates != null && localTemplates.size() > 0) {
            for (LocalTemplate temp : localTemplates) {
                if (!containsInAssets(localTemplatesFromAssets, temp)) {
                    localTemplateAll.add(temp);
                }
            }

		}
		if (localTemplatesFromAssets != null && localTemplatesFromAssets.size() > 0) {
			localTemplateAll.addAll(localTemplatesFromAssets);
		}

		return localTemplateAll;
	}

    private boolean containsInAssets(List<LocalTemplate> assetsTemplates, LocalTemplate file) {
        if (assetsTemplates == null || assetsTemplates.isEmpty())
            return false;
        for (LocalTemplate item : assetsTemplates) {
            // Suffix match: a disk path ending in simple_v2/foo matches the asset template
            // simple_v2/foo, so only the asset copy is kept.
            if (file.getResPath().endsWith(item.getResPath()))
                return true;
        }
        return false;
    }

	/**
	 * 从Asset中返回本地么模版
	 */
	private List<LocalTemplate> loadFromAssets() {
		List<LocalTemplate> localTemplates = new ArrayList<LocalTemplate>();
		Resources res = mContext.getResources();
		String[] items = res.getStringArray(R.array.simple_order);
		for (int i = 0; i < items.length; i++) {
			// These paths are relative, so LocalTemplate.openStream reads them from assets.
			localTemplates.add(new LocalTemplate(mContext, MKDIR_NAME + File.separator + items[i]));
		}
		return localTemplates;
	}

	/**
	 * 返回保存在磁盘中的美妆模版列表
	 */
	private List<LocalTemplate> loadFromFile() {
		List<LocalTemplate> localTemplateList = new ArrayList<LocalTemplate>();
		File file = new File(LOCAL_SAVE_DIR);
		if (!file.exists()) {
			// Returns null, not an empty list, when the directory is gone; getLocalTemplate allows
			// for that.
			return null;
		}
		String absolutePath = file.getAbsolutePath();
		// Folders named in the stored makeup order are added first, in that order; an exception
		// for one entry skips only that entry.
		String[] metaFile = ResourceOrder.getSequenceResourceUnique(ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP);
		if (metaFile != null && metaFile.length != 0)
		{
			for (String fileName : metaFile)
			{
				try
				{
					if (isMakeUpResDirAvailable(fileName))
					{
						localTemplateList.add(new LocalTemplate(mContext, absolutePath +
								File.separator + fileName));
					}
				}
				catch (Exception e)
				{
					continue;
				}
			}
		}
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children != null && children.length > 0) {
				for (String fileName : children) {
					// Remaining folders follow in whatever order File.list returns them, and a
					// folder named in the ordered list is not added again here.
					if (containsInSequenceResource(metaFile, fileName))
					{
						continue;
					}
					if (isMakeUpResDirAvailable(fileName)) {
						localTemplateList.add(new LocalTemplate(mContext, absolutePath +
								File.separator + fileName
								));
					}
				}
			}

		}
		return localTemplateList;
	}

	private static boolean containsInSequenceResource(String[] files, String file)
	{
		boolean isContain = false;
		if (files != null && files.length > 0)
		{
			for (String item : files)
			{
				if (file.equals(item))
				{
					isContain = true;
					return isContain;
				}
			}
		}
		return isContain;
	}

	private boolean isMakeUpResDirAvailable(String fileName) {
		String resPath = LOCAL_SAVE_DIR + File.separator + fileName;
		
		File fileItem = new File(resPath);
		String[] children = fileItem.list();
		File infoFile = new File(resPath, MATERIAL_PACK_JSON);
		File configFile = new File(resPath, CONFIG_JSON);
		
		// Same rule as LocalTemplate.isTemplateAvailable: both JSON files present and more than
		// five entries.
		if (infoFile.exists() && configFile.exists() && children != null
				&& children.length > 5) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取云端列表
	 */
	public List<YunTemplate> getCloudTemplate() {
		List<ResourcePackage> list = new MakeUpShopResourceServer(mContext
				.getApplicationContext()).getYunMakeUpTemplate();
		List<YunTemplate> yunTemplateList = new ArrayList<YunTemplate>();
		YunTemplate Template = null;
		// Each package maps to a YunTemplate at LOCAL_SAVE_DIR/saveDir whether or not that folder
		// has been downloaded yet. The chain relies on YunTemplate's setName returning a
		// YunTemplate.
		for (ResourcePackage item : list) {
			String saveDir = item.getSaveDir();
			Template = new YunTemplate(mContext.getApplicationContext(),
					(LOCAL_SAVE_DIR + File.separator + saveDir));
			Template.setName(item.getName()).setENName(item.getENName())
					.setThumbUrl(item.getOriginalThumburl())
					.setZipUrl(item.getPackageurl());
			yunTemplateList.add(Template);
		}
		return yunTemplateList;
	}

	/**
	 * 更新云端列表
	 */
	public void preLoadCloudTemplate() {
		new MakeUpShopResourceServer(mContext.getApplicationContext())
				.preLoadYunTemplate();
	}

	/**
	 * 检测素材是否存在,且文件夹包含超过5个文件
	 */
	private boolean isResourceExist(String resCode) {
		String resDirPath = LOCAL_SAVE_DIR + File.separator + resCode;
		File resDir = new File(resDirPath);
		String[] children = resDir.list();
		boolean result = false;
		File infoFile = new File(resDirPath, MATERIAL_PACK_JSON);
		File configFile = new File(resDirPath, CONFIG_JSON);
		if (infoFile.exists() && configFile.exists() && children != null
				&& children.length > 5) {
			result = true;
		} else {
			// Same folder rule as above, but a folder that fails the check is also deleted before
			// false is returned.
			if (resDir.exists()) {
				resDir.delete();
			}
			result = false;
		}
		return result;
	}

	/**
	 * 下载套餐
	 */

	public void downLoadYunTemplate(MakeListItemView view,
			LocalTemplate localTemplate,
			Downloader.ResourceDownloadListener httpResponseHandler) {
		// localTemplate must be a YunTemplate, otherwise this cast throws ClassCastException.
		YunTemplate yunTemplate = (YunTemplate) localTemplate;
		String zipUrl = yunTemplate.getZipUrl();
		String resPath = yunTemplate.getResPath();
		File dir = new File(resPath);
		try {
			// A plain file at the folder path is removed and the folder created before the network
			// check, so the folder exists even when no download starts.
			if (!dir.isDirectory()) {
				dir.delete(); // 删除这个文件
			}
			if (!dir.exists()) // 判断文件夹是否存在
			{
				dir.mkdir(); // 创建目录
			}
		} catch (Exception e) {
		}
		String orig_path = dir.getAbsolutePath();

		if (!CommonUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showShortToast(mContext,
					R.string.sns_msg_network_unavailable);
			return;
		}
		// A URL already in mDownloadList is ignored. The zip is written to the folder path plus
		// .zip, for example .../simple_v2/foo.zip beside the folder foo.
		if (!mDownloadList.contains(zipUrl)) {
			view.updateProgress(0);
			mDownloader.downloadResource(
					mContext.getApplicationContext(), httpResponseHandler,
					zipUrl, (orig_path + ".zip"));
			mDownloadList.add(zipUrl);
		} 
		return;
	}

	/**
	 * Returns true only when the URL was in the list and got removed, after which it can be
	 * downloaded again.
	 */
	public boolean removeZipUrl(String url) {
		boolean result = false;
		if (mDownloadList != null && mDownloadList.contains(url)) {
			result = mDownloadList.remove(url);
		}
		return result;
	}

	/**
	 * Returns the live list, so changes made by callers affect the duplicate check in
	 * downLoadYunTemplate.
	 */
	public List<String> getDownloadList() {
		return mDownloadList;
	}

}
