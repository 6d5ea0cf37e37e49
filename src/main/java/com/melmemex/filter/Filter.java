/*
 * Represents one filter loaded from a root folder, adding a cached lock type read from type.json,
 * a strength percent read from the filter's params, and identity based on that root. The protected
 * constructor takes shader sources directly instead of loading them by name.
 */
package com.melmemex.filter;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.template.GlBaseTempLate;
import com.melmemex.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends GlBaseTempLate {
	public static final int FILTER_TYPE_NORMAL = 0;
    public static final int FILTER_TYPE_SHARE_TO_UNLOCK = 1;
    public static final int FILTER_LOCK_TYPE_SHARE = 2;
    private int mType = -1;
    

	@Override
	protected synchronized void loadShaders() {
		super.loadShaders();
	}

	public Filter(Context context, String filter) {
		super(context, filter);
	}

    protected Filter(Context context,String vs, String fs){
        super(context,null);
        vertexShader = vs;
        fragmentShader = fs;
    }

    public int getType() {
        // -1 marks the type as not yet read; it is set before reading so a missing file, read
        // error or bad JSON all leave it at FILTER_TYPE_NORMAL, and the file is read once.
        if (mType == -1) {
            String path = mRoot + "/type.json";
            mType = FILTER_TYPE_NORMAL;

            InputStream stream = openStream(path);
            if (stream != null) {
                InputStreamReader isr = new InputStreamReader(stream);
                try {
                    StringBuilder ret = new StringBuilder();
                    int length = 0;
                    char[] text = new char[512];
                    while ((length = isr.read(text)) > 0) {
                        ret.append(text, 0, length);
                    }
                    
                    try {
                        JSONObject json = new JSONObject(ret.toString());
                        mType = json.getInt("type");
                    } catch (JSONException jsne) {
                        mType = FILTER_TYPE_NORMAL;
                    }
                } catch (Exception ex) {
                	ex.printStackTrace();
                } finally {
                    CommonUtil.closeSilently(isr);
                }
            }
        }

        // The downgrade is stored in mType, so the type stays normal even if shareLockOpened is
        // later cleared.
        if (mType == FILTER_TYPE_SHARE_TO_UNLOCK && FilterFactory.shareLockOpened){
            mType = FILTER_TYPE_NORMAL;
        }
        return mType;
    }

    public float getPercent() {
    	int paramsCount = getParamsCount();
    	for (int i = 0; i < paramsCount; i++) {
    		JSONObject param = getParam(i);
    		try {
    			String name = param.getString("name");
    			// Only params named percent count; one whose value fails to parse is skipped.
    			if (TextUtils.isEmpty(name) || !name.equals("percent"))
    				continue;
    			
    			float percent = (float) param.getDouble("value");
    			// A value exactly equal to 0.7 is passed over so a later percent param can still
    			// win; if none differs, the default 0.7 is returned.
    			if (percent != 0.7f)
	    			return percent;
    		} catch (JSONException e) {
    		}
    	}
    	
    	// Default value = 0.7
        return 0.7f;
    }

    @Override
    public String toString() {
        return parentName == null ? mRoot : parentName + "/" + name;
    }

    @Override
    public boolean equals(Object thatObj) {
        if (this == thatObj) return true;
        if (thatObj == null || !(thatObj instanceof Filter)) return false;

        String root = this.mRoot;
        String thatRoot = ((Filter)thatObj).mRoot;

        // Two filters are equal when their root paths match.
        return root.equals(thatRoot);
    }
}
