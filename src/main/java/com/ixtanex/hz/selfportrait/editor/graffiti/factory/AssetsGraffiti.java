/*
 * Loads a graffiti pack bundled in the app assets under graffiti/<name>/. The base constructor
 * calls loadConfig, which reads config.json into the mode and the entry array. getGraffiti later
 * decodes each entry's src image from the same asset folder. Because loadConfig runs inside the
 * base constructor, it can rely only on context and path, which the base sets first; name and
 * ready are assigned afterwards.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixtanex.hz.selfportrait.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetsGraffiti extends Graffiti {

    public AssetsGraffiti(Context context, String name) {
        // The path keeps a trailing separator, so later lookups append file names directly: name
        // "pen" gives graffiti/pen/config.json.
        super(context, GraffitiFactory.PATH + File.separator + name + File.separator);
        this.name = name;
        Log.v("shop", "AssetsGraffiti:" + this.name);
        ready = true;
    }

    @Override
    protected void loadConfig() {
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = context.getAssets().open(path + GraffitiFactory.CONFIG);
            isr = new InputStreamReader(is);

            StringBuilder builder = new StringBuilder();
            int len;
            final int maxLen = 512;
            char[] buffer = new char[maxLen];
            // Reads in chunks of up to 512 chars until read returns -1 at the end of the stream.
            while ((len = isr.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }

            JSONObject jo = new JSONObject(builder.toString());
            mode = jo.getInt("type");
            graffitiList = jo.getJSONArray("graffiti");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeSilently(isr);
            Util.closeSilently(is);
        }
    }

    @Override
    public Bitmap[] getGraffiti() {
        Bitmap[] list = null;
        try {
            // If config loading failed, graffitiList is null and this line throws. The catch turns
            // that, like any single bad image, into a null result for the whole pack.
            list = new Bitmap[graffitiList.length()];
            for (int i = 0; i < list.length; i++) {
                JSONObject graffiti = graffitiList.getJSONObject(i);
                InputStream stream = context.getAssets().open(path + graffiti.getString("src"));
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

    @Override
    public String getThumb() {
        return "file:///android_asset/" + getPath() + GraffitiFactory.THUMB;
    }


    public void setTagNew(boolean isNew){
        this.tagNew = isNew;
    }
}
