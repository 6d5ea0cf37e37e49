/*
 * Downloads one sticker package from the shop into its local resource folder, as the download step
 * of a base downloader task. It writes three things in order: a cover image, a config.json that
 * names the group and lists one entry per sticker, and a numbered subfolder holding stamp.png for
 * each sticker. Each step runs only if the previous one succeeded. When the package detail has no
 * sticker list, the detail is fetched again by id before the config is written. After full success
 * the stamp category cache is reset and a feature is marked as new, and the boolean result reports
 * whether everything was written.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.NewUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.info.StickInfo;
import com.cydelor.stamp.StampCategoryFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDownloadResourceTask extends BaseDownloadResourceTask {
    private static final String TAG = "StampDownloadRsTask";

    /**
     * Logs only when CommonUtil.DEBUG is set; all other setup is done by the base task.
     */
    public StickerDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
        if (CommonUtil.DEBUG) Log.e(TAG, "create init");
    }

    /**
     * override method for downloading stickers
     */
    @Override
    protected boolean downloadResource(Object mObject) {
        // The argument must be a ShopResourcePackageV2; any other type throws ClassCastException
        // here.
        return downloadStickerResource((ShopResourcePackageV2)mObject);
    }

    protected boolean downloadStickerResource(ShopResourcePackageV2 mResource) {
        int category = mResource.getCategory();
        boolean handleResult = false;
        // Packages of any other category are skipped and reported as failed.
        if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            // The cover is downloaded before the sticker list is checked, so the folder and cover
            // can exist even when the list later cannot be loaded.
            boolean thumbResult = createStickCategoryThumbByUrl(mResource);

            ShopResourcePackageV2 stickerInfo = ensureStickListValide(mResource);
            if (stickerInfo != null) {
                // The ternaries chain the steps: config.json is written only if the cover
                // succeeded, and stamps are downloaded only if the config succeeded, so the first
                // false carries through to the result.
                handleResult = thumbResult ? createStickCategoryConfigJsonByStickList(stickerInfo) : thumbResult;
                handleResult = handleResult ? createStickStampsByUrls(stickerInfo) : handleResult;

                if (handleResult) {
                    // Runs only after all three steps succeed, so a partial download leaves the
                    // cached stamp categories and the new-feature marker unchanged.
                    StampCategoryFactory.reset();
                    NewUtil.setFeatureAsNew(mContext, "sFUstampKe");
                }
            }
        }


        return handleResult;
    }

    /**
     * 更换贴纸素材的封面
     *
     * @return 是否处理成功，true ：成功；false ： 失败
     */
    private boolean createStickCategoryThumbByUrl(ShopResourcePackageV2 mResource) {
        String stickCategoryFolderPath = ResourceUtil.getResourceLocalPath(mResource);
        File stickCategoryFolder = new File(stickCategoryFolderPath);

        // mkdirs also creates missing parent folders; its result is not checked here.
        if (!stickCategoryFolder.exists()) {
            stickCategoryFolder.mkdirs();
        }
        boolean handleResult = false;
        // Packages named "emoji" have no cover to fetch and count as success, so the folder is
        // created but no thumb.png is written.
        if (mResource.getEventname().equals("emoji") == false) {
            String stickCategoryFolderThumbPath = stickCategoryFolderPath
                    + "/thumb.png";
            handleResult = downloadFile(mResource.getImgurl(), stickCategoryFolderThumbPath);
        } else {
            handleResult = true;
        }

        return handleResult;
    }

    /**
     * 判断贴纸资源的贴纸列表不为空，如果为空，则需要重新拉接口
     *
     * @return 当前资源的信息
     */
    private ShopResourcePackageV2 ensureStickListValide(ShopResourcePackageV2 mResource) {
        ShopResourcePackageV2 stickCategoryResource = mResource;
        // Only a null list triggers the refetch; an empty list is kept and later makes the config
        // step return false.
        if (stickCategoryResource.getStickerThumbList() == null) {
            try {
                int category = stickCategoryResource.getCategory();
                // The fetched detail replaces the given object and gets the original category,
                // which the caller already checked. If the call returns null, setCategory throws,
                // the exception is caught and null is returned, which the caller treats as
                // failure; on IOException the original object is returned unchanged.
                stickCategoryResource = ApiManager.getInstance().getShopDetailReource(
                        stickCategoryResource.getId());
                stickCategoryResource.setCategory(category);
            } catch (NullPointerException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stickCategoryResource;
    }

    /**
     * 更新贴纸素材的排序
     *
     * @return 是否处理成功，true ：成功；false ： 失败
     */
    private boolean createStickCategoryConfigJsonByStickList(ShopResourcePackageV2 stickCategoryResource) {
        boolean handleResult = false;
        String stickCategoryFolderPath = ResourceUtil.getResourceLocalPath(stickCategoryResource);

        // A null list counts as size 0, so the method writes nothing and returns false.
        int stickListSize = (stickCategoryResource.getStickerThumbList() != null)
                ? stickCategoryResource.getStickerThumbList().size()
                : 0;

        if (stickListSize != 0) {
            String groupName = stickCategoryResource.getEventname();
            // Needs a non-empty event name, since substring(0, 1) throws on an empty string; the
            // first letter is uppercased, so "cute" becomes "Cute".
            String sufix = groupName.substring(0, 1).toUpperCase(Locale.ENGLISH);
            groupName = sufix + groupName.substring(1);

            JSONArray jsonList = new JSONArray();
            // Entries are zero-padded indexes that match the stamp folder names: three stickers
            // give ["000", "001", "002"].
            for (int i = 0; i < stickListSize; i ++) {
                jsonList.put(String.format("%03d", i));
            }

            JSONObject configJson = new JSONObject();
            try {
                configJson.put("name", groupName);
                configJson.put("list", jsonList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FileOutputStream fos = null;
            try {
                // Overwrites any existing config.json; the result becomes true only after the
                // write returns, and every caught exception leaves it false while the finally
                // block still closes the stream.
                fos = new FileOutputStream(new File(stickCategoryFolderPath
                        + "/config.json"));
                fos.write(configJson.toString().getBytes());
                handleResult = true;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (NullPointerException e) {
            } finally {
                CommonUtil.closeSilently(fos);
            }
        }

        return handleResult;
    }

    /**
     * 下载贴纸素材图片资源
     *
     * @return 是否处理成功，true ：成功；false ： 失败
     */
    private boolean createStickStampsByUrls(ShopResourcePackageV2 mResource) {
        boolean handleResult = false;
        List<StickInfo> stickInfoList = mResource.getStickerThumbList();
        String stickCategoryFolderPath = ResourceUtil.getResourceLocalPath(mResource);

        if (stickInfoList != null) {
            for (int i = 0; i < stickInfoList.size(); i++) {
                // Sticker i goes to a folder named by i padded to three digits, so index 7 is
                // written to "<folder>/007/stamp.png", matching its entry in config.json.
                String stickStampFolderPath = String.format("%s/%03d", stickCategoryFolderPath, i);
                File stickStampFolder = new File(stickStampFolderPath);
                if (!stickStampFolder.exists()) {
                    stickStampFolder.mkdirs();
                }

                String stickStampPath = String.format("%s/stamp.png", stickStampFolderPath);

                String resizeUrl = BitmapServerUtil.getResizeBitmapUri(
                        stickInfoList.get(i).getImgurl(), ScreenSizeUtil.getScreenWidth());
                // The screen-width resized image is tried first, and the original URL is used if
                // that fails. If both fail, the step reports failure.
                boolean result = downloadFile(resizeUrl, stickStampPath);
                if (!result) {
                    result = downloadFile(stickInfoList.get(i).getImgurl(), stickStampPath);
                }
                if (!result) {
                    // The first sticker that fails on both URLs stops the loop; stamps already
                    // written stay on disk.
                    return false;
                }
                // Progress is taken before the index advances, so four stickers publish 0, 25, 50
                // and 75, never 100.
                publishProgress((int) ((i * 100.0f) / stickInfoList.size()));
            }
        }
        // This returns true when every stamp was downloaded, and also when the list is null.
        handleResult = true;
        return handleResult;
    }
}
