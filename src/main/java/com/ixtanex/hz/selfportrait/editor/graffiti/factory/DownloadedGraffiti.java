/*
 * Loads a graffiti pack that was unpacked into the download folder. The base constructor calls
 * loadConfig, which parses the pack's config.json text into the mode and entry array, and
 * getGraffiti decodes each entry's src file from disk. Its path has no trailing separator, so
 * every lookup inserts File.separator; the inherited getThumb does the same for thumb.png.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.util.ResourceUtil;
import com.melmemex.util.TextFileUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class DownloadedGraffiti extends Graffiti {


    public DownloadedGraffiti(Context context, String name) {
        super(context, ResourceUtil.DOWNLOAD_FILE_PATH_GRAFFITI + name);
        this.name = name;
        Log.v("shop", "DownloadedGraffiti:" + this.name);
        ready = true;
    }

    @Override
    protected void loadConfig() {
        // An empty or null read skips parsing, leaving mode at -1 and graffitiList null.
        String config = TextFileUtil.read(path + File.separator + GraffitiFactory.CONFIG);
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jo = new JSONObject(config);
                mode = jo.getInt("type");
                graffitiList = jo.getJSONArray("graffiti");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeSilently((Closeable) null);
                Util.closeSilently((Closeable) null);
            }
        }
    }

    @Override
    public Bitmap[] getGraffiti() {
        Bitmap[] list = null;
        try {
            // A null graffitiList from a failed config, a missing image file or a decode error all
            // land in the catch. Any of them makes the whole result null rather than partly
            // filled.
            list = new Bitmap[graffitiList.length()];
            for (int i = 0; i < list.length; i++) {
                JSONObject graffiti = graffitiList.getJSONObject(i);
                InputStream stream = new FileInputStream(path + File.separator + graffiti.getString("src"));
                list[i] = BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setTagNew(boolean isNew){
        this.tagNew = isNew;
    }

}
