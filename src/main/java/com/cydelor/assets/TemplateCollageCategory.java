/*
 * Builds the list of collage layouts offered for a given cell count. Built-in layouts come from a
 * fixed folder list for one cell, or otherwise from config_new.json under the assets root,
 * filtered by the count parsed from each folder name. getCollageList then puts downloaded layouts
 * from the files directory in front: first in ResourceOrder's sequence, then in directory listing
 * order. Last, it drops entries whose files are gone. The static helpers parse counts from names
 * such as f_4_2 and check for or delete downloaded folders.
 */
package com.cydelor.assets;

import android.content.Context;

import com.melmemex.base.ResourceOrder;
import com.melmemex.util.DebugUtil;
import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCollageCategory extends TemplateEncrypt {
	private static final String LIST_FILE = "config_new.json";
	public static final String OLD_COLLAGE_LIST_FILE = "/collage_list/";
	public static final String NEW_COLLAGE_LIST_FILE = "/new_collage_list/";
	public static final String ASSETS_COLLAGE = "collage/";

	private String[] mTempForOne = new String[] { "collage/c_2_1",
			"collage/c_4_2", "collage/c_5_1", "collage/c_8_3",
			"collage/c_9_2", "collage/f_2_2", "collage/f_3_3", "collage/f_4_2",
			"collage/f_5_4", "collage/f_6_5", "collage/f_7_5", "collage/f_8_5",
			"collage/f_9_1" };

	protected List<TemplateCollage> collages = null;

	public TemplateCollageCategory(Context context, String root) {
		super(context, root);
	}

	protected synchronized void loadCollages(int cellCount) {
		// getCollageList clears the list before calling, so on that path the early return never
		// fires and the list is rebuilt.
		if (collages != null && collages.size() > 1) {
			return;
		}
		collages = new ArrayList<TemplateCollage>();

		// One-cell requests use the fixed asset folders without reading the list file.
		if (cellCount == 1) {
			for (String folder : mTempForOne) {
				TemplateCollage tmpCollage = new TemplateCollage(context,
						folder);
				collages.add(tmpCollage);
			}
		} else {
			DebugUtil.startLogTime("loadConfig");

			String res = readText(LIST_FILE);
			if (res != null) {
				try {
					JSONObject result = new JSONObject(res);
					JSONArray list = result.getJSONArray("list");
					final int size = list.length();

					for (int i = 0; i < size; i++) {
						String folder = list.getString(i);
						// A name without an f_ or c_ prefix parses to 0 and is skipped like any
						// other mismatch. checkFolder stays true only if the parse itself throws,
						// in which case the layout's own config is read to check its count.
						boolean checkFolder = true;
						try {
							if (getCellCountFromTitle(folder) != cellCount) {
								continue;
							}
							checkFolder = false;
						} catch (Exception e) { /* ignore */
						}
						TemplateCollage tmpCollage = new TemplateCollage(
								context, mRoot + "/" + folder);

						// 标题无法解析格子数时，读取配置判断格子数
						if (!checkFolder
								|| tmpCollage.getCellsCount() == cellCount) {
							collages.add(tmpCollage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				DebugUtil.stopLogTime("loadConfig");
			}
		}
	}

	public List<TemplateCollage> getCollageList(int cellCount) {
		if (collages != null) {
			// Clearing first forces a rebuild for the requested count on every call, since the
			// cached list holds layouts for the previous count.
			collages.clear();
		}
		if (collages == null || collages.size() < 1) {
			loadCollages(cellCount);
		}
		// 添加下载目录中的模板
		List<TemplateCollage> tmp = loadCollagesFromFile(context,
				NEW_COLLAGE_LIST_FILE, cellCount);
		if (tmp != null && tmp.size() > 0) {
			if (collages != null) {
				// Downloaded layouts are inserted ahead of the built-in ones.
				collages.addAll(0, tmp);
			} else {
				collages = tmp;
			}
		}
		// 去掉原collages中，文件不存在的模板
		List<TemplateCollage> templateNeedDeletes = new LinkedList<TemplateCollage>();
		for (TemplateCollage templateCollage : collages) {
			if (templateCollage.isResourceFileDeleted()) {
				templateNeedDeletes.add(templateCollage);
			}
		}
		collages.removeAll(templateNeedDeletes);

		return collages;
	}

	/**
	 * 加载下载目录中的拼图模板
	 * 
	 * @return 加载下载目录中的拼图模板，出错时返回null
	 */
	private static List<TemplateCollage> loadCollagesFromFile(
			Context context, String path, int cellCount) {
		// One-cell layouts come only from assets.
		if (cellCount == 1) {
			return null;
		}
		List<TemplateCollage> collages = null;
		try {
			List<TemplateCollage> found = new ArrayList<TemplateCollage>();
			context.getFilesDir();
			File tmpFile = new File(
					context.getFilesDir().getAbsolutePath()
							+ path);
			if (tmpFile == null || !tmpFile.exists())
				return null;
			final String tmpPath = tmpFile.getAbsolutePath();
			String[] sequenceResource = ResourceOrder
					.getSequenceResourceUnique(9);

			// 添加指定顺序的模板
			if (sequenceResource != null && sequenceResource.length != 0) {
				for (String tmp : sequenceResource)
					try {
						if (getCellCountFromTitle(tmp) == cellCount) {
							final TemplateCollage tmpCollage = new TemplateCollage(
									context, tmpPath + File.separator + tmp);
							found.add(tmpCollage);
						}

					} catch (Exception e) {
					}
			}

			// 文件夹目录，添加正确格子数的模板，且去掉已添加的指定顺序的模板
			if (tmpFile.isDirectory()) {
				// Folders of the right count follow in listing order. Names already added from the
				// sequence are skipped, so none appears twice.
				String[] templateDirectorys = tmpFile.list();
				for (String tmp : templateDirectorys) {
					if (getCellCountFromTitle(tmp) != cellCount
							|| containsInSequenceResource(sequenceResource, tmp)) {// 筛除已经添加过的系统的顺序
						continue;
					}
					final TemplateCollage tmpCollage = new TemplateCollage(
							context, tmpPath + File.separator + tmp);
					found.add(tmpCollage);
				}
			}
			collages = found;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collages;
	}

	private static boolean containsInSequenceResource(
			String[] sequenceResource, String templateName) {
		if (sequenceResource == null || sequenceResource.length <= 0) {
			return false;
		}

		for (String tmp : sequenceResource) {
			if (templateName.equals(tmp)) {
				return true;
			}
		}
		return false;
	}

	// 根据TemplateCollage的文件名，来判断格子数
	public static int getCellCountFromTitle(String fileTitle) {
		// The second underscore-separated segment is the count: f_4_2 gives 4, and c_9_2 gives 9.
		// Other prefixes, a non-numeric segment or a missing second segment all give 0.
		int cellcount = 0;
		if (fileTitle != null) {
			try {
				if (fileTitle.startsWith("f_") || fileTitle.startsWith("c_")) {
					String[] strs = fileTitle.split("_");
					// 以下逻辑，是以第二段作为格子数
					cellcount = Integer.valueOf(strs[1]);
				}
			} catch (NumberFormatException e) {
				; // 文件名无法解析时返回0
			} catch (Exception e) {
				; // 其他错误忽略
			}
		}
		return cellcount;
	}

	/**
	 * 判断模板是否已经存在
	 * 
	 * @param mContext
	 * @param templateName
	 *            模板的文件路径
	 * @return 如果模板存在，返回true；如果模板不存在，返回false
	 */
	public static boolean isResourceExist(Context mContext, String templateName) {
		// The name is appended directly, so it must be relative to the download folder, in the
		// form that getDesc returns.
		File tmpFile = new File(
				mContext.getFilesDir().getAbsolutePath()
						+ TemplateCollageCategory.NEW_COLLAGE_LIST_FILE
						+ templateName);
		return tmpFile != null && tmpFile.exists();
	}

	/**
	 * 删除模板
	 * 
	 * @param mContext
	 * @param templateName
	 *            模板的文件路径
	 */
	public static void deleteResourceExist(Context mContext, String templateName) {
		final String tmpPath = mContext.getFilesDir().getAbsolutePath()
				+ TemplateCollageCategory.NEW_COLLAGE_LIST_FILE + templateName;
		// Removes the layout's whole folder from the download directory.
		FileUtils.deleteDir(tmpPath);
	}
}
