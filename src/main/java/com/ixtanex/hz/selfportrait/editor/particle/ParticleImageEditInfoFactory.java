/*
 * Builds ParticleImageEditInfo objects for particles bundled under the assets particle folder and
 * for particles in the download folder. The asset folder listing is cached in a static array on
 * first use. That array is used both for the combined list and to skip downloaded names that
 * duplicate bundled ones. Each item's config.json is parsed into an ImageParticleBean whose image
 * names are rewritten as paths inside the particle's own folder.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import android.content.Context;

import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.util.ResourceUtil;
import com.melmemex.util.TextFileUtil;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.particlelib.bean.ImageParticleBean;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.particlelib.util.TextResourceReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParticleImageEditInfoFactory {
    public static final String PARTICLE_CONFIGJSON = "config.json";
    public static final String THUMB = "thumb";
    public static final String PARTICLE_THUMBGIF = THUMB + File.separator + "show.gif";
    public static final String PARTICLE_PATH = "particle";
    public static final String PARTICLE_THUMBLESSNORMAL = THUMB + File.separator + "origin.png";
    public static final String PARTICLE_THUMBLESSELECT = THUMB + File.separator + "shan.png";
    /**
     * Stays null until a listing succeeds; a failed listing leaves it null, so the next call tries
     * again.
     */
    private static String[] particlesInAssets = null;

    private static void loadFromAssets() {
        if (particlesInAssets == null) {
            try {
                particlesInAssets = AppConfig.getInstance().appContext.getResources().getAssets().list(PARTICLE_PATH);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns downloaded particles first, in ResourceOrder's sequence, then every bundled particle
     * in asset listing order. If the asset listing is unavailable the result is empty, and
     * downloaded particles are left out too.
     */
    public static List<ParticleImageEditInfo> getListParticleImageEditInfo(Context cxt) {
        loadFromAssets();
        List<ParticleImageEditInfo> listInfo = new ArrayList<ParticleImageEditInfo>();
        if (particlesInAssets != null) {
            //将已下载的要素放在前面
            String[] names = ResourceOrder.getSequenceResourceUnique(ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE);
            if (names != null && names.length != 0) {
                for (String name : names) {
                    // The check is a suffix match, so a downloaded name such as pack_star is
                    // skipped when an asset folder named star exists.
                    if (!containsInAssets(name))
                        listInfo.add(getParticleImageEditInfoByName(cxt, false, name));
                }
            }
            if(particlesInAssets.length > 0){
                for (String name : particlesInAssets) {
                    listInfo.add(getParticleImageEditInfoByName(cxt, true, name));
                }
            }
        }
        return listInfo;
    }

    /**
     * create particleInfo by name
     */
    public static ParticleImageEditInfo getParticleImageEditInfoByName(Context cxt, boolean isAssets, String name) {
        // For assets the base is particle/ followed by the name; for downloads it is
        // DOWNLOAD_FILE_PATH_PARTICLE directly followed by the name. For example, the bundled name
        // star gives particle/star/config.json and particle/star/thumb/show.gif.
        String path = isAssets ? PARTICLE_PATH + File.separator : ResourceUtil.DOWNLOAD_FILE_PATH_PARTICLE;
        ParticleImageEditInfo info = new ParticleImageEditInfo();
        info.setName(name);
        info.setParticleConfig(path + name + File.separator + PARTICLE_CONFIGJSON);
        info.setThumbnailPath(path + name + File.separator + PARTICLE_THUMBGIF);
        info.setThumbnailLessNormalPath(path + name + File.separator + PARTICLE_THUMBLESSNORMAL);
        info.setThumbnailLessSelectedPath(path + name + File.separator + PARTICLE_THUMBLESSELECT);
        // Bundled configs are read through the asset manager and downloaded ones from the file
        // system, to match the path form built above.
        String config = isAssets ?
                TextResourceReader.readStringFromAssets(cxt, info.getParticleConfig()) :
                TextFileUtil.read(info.getParticleConfig());
        ImageParticleBean imageParticleBean = JsonUtils.parseObject(config, ImageParticleBean.class);
        List<ImageParticleAttribute> list = imageParticleBean.getParticleAttribute();
        if (list != null) {
            for (ImageParticleAttribute attribute : list) {
                // Image names in the config are relative to the particle folder; the prefix lets
                // them load from the same base, so spark.png becomes particle/star/spark.png.
                attribute.setImageName(path + name + File.separator + attribute.getImageName());
            }
        }
        info.setParticleBean(imageParticleBean);
        return info;
    }

    /**
     * 判断本地缓存的Name是否与原始Assets目录下的Name相同
     */
    private static boolean containsInAssets(String name) {
        for (int i = 0; i < particlesInAssets.length; i++) {
            if (name.endsWith(particlesInAssets[i]))
                return true;
        }
        return false;
    }

    /**
     * Tells downloaded items apart by the config path prefix set in
     * getParticleImageEditInfoByName; bundled items begin with particle/ instead.
     */
    public static boolean isDownloadedItem(ParticleImageEditInfo info){
        return info.getParticleConfig().startsWith(ResourceUtil.DOWNLOAD_FILE_PATH_PARTICLE);
    }
}
