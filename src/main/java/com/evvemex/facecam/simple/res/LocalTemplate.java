/*
 * Represents one makeup template folder, which is either an asset path (relative) or a disk path
 * (starting with "/"). openStream is the single read path: it picks the file or asset source by
 * that leading slash and, while encrypted is true, decrypts the whole content into memory. Display
 * names are read lazily from the folder's string.json through one shared LocalizedStreamString.
 * Thumbnails are decoded through the same stream with density scaling. isTemplateAvailable applies
 * the folder-shape rule that ResManager also uses.
 */
package com.evvemex.facecam.simple.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LocalizedStreamString;
import com.melmemex.util.LogUtil;
import com.cydelor.util.ResReadHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class LocalTemplate {


    public static final String LOCAL_FILE_DIR="simple";
    protected String name;
    protected String enName;
    protected String resPath;
    protected Context context;
    /**
     * Parsed config shared by getName and getENName, so string.json is opened at most once per
     * instance.
     */
    protected LocalizedStreamString localizedString=null;
    private ResReadHelper mReadHelper=null;
    /**
     * Defaults to true, so every stream from openStream goes through mReadHelper.decrypt unless
     * this flag is cleared.
     */
    protected boolean encrypted = true;

    public LocalTemplate(Context context, String resPath) {
        this.context = context;
        this.resPath = resPath;
        mReadHelper = new ResReadHelper(context);
    }

    public String getName(){
        // Cached after the first lookup; a name given through setName skips reading the config.
        if(name==null){
            if(localizedString==null){
                localizedString= new LocalizedStreamString(context,openStream(resPath+File.separator+ResManager.CONFIG_JSON));
            }
            name=localizedString.getLocalString();

        }
        return name;
    }

    public String getENName(){
        if(enName==null){
            if (localizedString == null) {
                localizedString = new LocalizedStreamString(context, openStream(resPath + File.separator + ResManager.CONFIG_JSON));
            }
            enName = localizedString.getENString();
        }
        // Falls back to the name field as it stands, which stays null until getName or setName has
        // filled it.
        return (TextUtils.isEmpty(enName)) ? name : enName;
    }

    public LocalTemplate setName(String name) {
        this.name = name;
        return this;
    }
    public String getResPath(){
        return resPath;
    }

    public Bitmap getThumb() {
        Bitmap bitmap = createBitmapScaledByDPI("thumb.webp");
        return bitmap;
    }

    public Bitmap createBitmapScaledByDPI(String fileName) {
        String nonThumbnailPath = (resPath + File.separator + fileName);
        Bitmap bitmap = null;
        InputStream bis = null;
        try {
            bis = openStream(nonThumbnailPath);
            if (bis != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Treats the image as drawn for 320 dpi and scales it to the device density. On a
                // 480 dpi screen a 100 px wide thumb decodes 150 px wide; on a 160 dpi screen it
                // decodes 50 px wide.
                opts.inScaled = true;
                opts.inDensity = 320;
                opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(bis, null, opts);
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError o){

        }finally {
            CommonUtil.closeSilently(bis);
        }

        // Null means the file was missing or undecodable, or decoding threw, including
        // out-of-memory.
        return bitmap;
    }

    protected InputStream openStream(String fileName){

        InputStream instream=null;
        // A leading slash selects the file system and anything else is an asset path; a missing
        // file is only logged and yields null.
        if(fileName.startsWith("/")){
            //try to open from file
            try {
                instream=new FileInputStream(fileName);

            } catch (FileNotFoundException e) {
                LogUtil.logE("LocalTemplate", "Warning: /data/data Can not find file: "+fileName);
            }
        }else{
            //try to open from assets
            try {
                instream=context.getAssets().open(fileName);
            } catch (IOException e) {
                LogUtil.logE("LocalTemplate", "Warning: Assets Can not find file: "+fileName);
            }
        }

        // Decryption copies the whole content into memory and closes the source. If decrypt
        // throws, the returned stream holds only the bytes written before the failure.
        if(encrypted&&instream!=null){
            //generate unencrypted stream to outstream
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            try {
                mReadHelper.decrypt(instream, outstream);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            CommonUtil.closeSilently(outstream);
            CommonUtil.closeSilently(instream);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outstream.toByteArray());
            return inputStream;
        }

        return instream;
    }

    public boolean isTemplateAvailable() {
        boolean isThisTemplateOK = true;
        // A valid folder has both material_pack.json and string.json and more than five entries in
        // all; exactly five entries, even with both files among them, still fails.
        if (resPath.startsWith("/")) {
            File fileItem = new File(resPath);
            String[] children = fileItem.list();
            File infoFile = new File(resPath, ResManager.MATERIAL_PACK_JSON);
            File configFile = new File(resPath, ResManager.CONFIG_JSON);
            if (infoFile.exists() && configFile.exists() && children != null
                    && children.length > 5) {
                isThisTemplateOK = true;
            } else {
                isThisTemplateOK = false;
            }
        } else {
            try {
                AssetManager assetManager = context.getAssets();
                String[] files = assetManager.list(resPath);
                if (files != null && files.length > 5) {
                    List<String> list = Arrays.asList(files);
                    if (list.contains(ResManager.MATERIAL_PACK_JSON) && list.contains(ResManager.CONFIG_JSON)) {
                        isThisTemplateOK = true;
                    } else {
                        isThisTemplateOK = false;
                    }
                } else {
                    isThisTemplateOK = false;
                }
            } catch (IOException e) {
                // An asset folder that cannot be listed counts as unavailable.
                e.printStackTrace();
                isThisTemplateOK = false;
            }
        }
        return isThisTemplateOK;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof LocalTemplate))
            return false;
        // Equality rests only on the name field as loaded so far: two instances whose names are
        // still null are equal only when they are the same object, and resPath is never compared.
        if(name != null && name.equals(((LocalTemplate)o).name))
            return true;
        else
            return false;
    }
}
