/*
 * Describes a GL shader template stored under a root path. It reads its files through
 * TemplateEncrypt's decrypting openStream. Shader sources and the params.json array are loaded
 * lazily by loadShaders when a getter first needs them. Localized display names are likewise read
 * lazily from string.json. A vertex shader set through setVertexShader before loading takes
 * priority over vertex.fs, and if neither exists a pass-through vertex shader is used. Equality
 * extends the root-path comparison with the shader texts and params.
 */
package com.melmemex.template;

import android.content.Context;

import com.melmemex.filter.LocalizedString;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlBaseTempLate extends TemplateEncrypt{
	protected String vertexShader = null;
	protected String fragmentShader = null;
	protected JSONArray params = null;

    protected String name = null;
    /**
     * Defaults to an empty string, not null, until setName runs.
     */
    protected String parentName = "";
	/**
	 * Parsed once and then shared by getName and getEnglishName.
	 */
	protected LocalizedString localizedName = null;
	
	public GlBaseTempLate(Context context, String root) {
		super(context, root);
	}

	public void setName(String name, String parentName) {
		this.name = name;
        this.parentName = parentName;
	}

	public String getName() {
		if (localizedName == null) {
			// The stream comes from the decrypting openStream, so string.json is read as plaintext
			// after decryption.
			localizedName = new LocalizedString(context, openStream(mRoot + "/string.json"));
		}
		return localizedName.getString();
	}

	public String getEnglishName() {
		if (localizedName == null) {
			localizedName = new LocalizedString(context, openStream(mRoot + "/string.json"));
		}
		return localizedName.getString(Locale.ENGLISH);
	}

	public String getParentName() {
	    return parentName;
    }

    public void setVertexShader(String shaderString) {
        vertexShader = shaderString;
    }

    public String getVertextShader() {
        loadShaders();
        return vertexShader;
    }

    public String getFragmentShader() {
        loadShaders();
        return fragmentShader;
    }

    public int getParamsCount() {
        loadShaders();
        return params == null ? 0 : params.length();
    }

    /**
     * Relies on params already being loaded, for example by getParamsCount, because this method
     * does not call loadShaders. An index out of range is logged and yields null.
     */
    public JSONObject getParam(int index) {
        JSONObject object = null;
        try {
            object = params.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    synchronized protected void loadShaders() {
        if (mRoot == null) return;
        // params doubles as the loaded flag. If params.json is missing or unparsable, it stays
        // null and every call rereads the shader files.
        if (params != null) return;	//Shaders have been loaded

        fragmentShader = readText("fragment.fs");
        // Keeps a vertex shader injected by setVertexShader; vertex.fs is read only when none was
        // set.
        if (vertexShader == null) {
            vertexShader = readText("vertex.fs");
        }

        if (vertexShader == null) {
            // Fallback pass-through shader that forwards position and texture coordinate
            // unchanged.
            vertexShader = "attribute vec4 aPosition;" +
                            "attribute vec2 aTextureCoord;" +
                            "varying vec2 vTextureCoord;" +
                            "void main() {" +
                            "    gl_Position = aPosition;" +
                            "    vTextureCoord = aTextureCoord;" +
                            "}";
        }

        String paramsText = readText("params.json");
        if (paramsText != null) {
            try {
                params = new JSONArray(paramsText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GlBaseTempLate that = (GlBaseTempLate) o;

        // Compares only what has been loaded so far, so the result depends on whether loadShaders
        // has run on each side.
        if (vertexShader != null ? !vertexShader.equals(that.vertexShader) : that.vertexShader != null)
            return false;
        if (fragmentShader != null ? !fragmentShader.equals(that.fragmentShader) : that.fragmentShader != null)
            return false;
        return params != null ? params.equals(that.params) : that.params == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the usual 31-multiplier combination over the same fields equals compares, with a
        // null field contributing 0.
        result = 31 * result + (vertexShader != null ? vertexShader.hashCode() : 0);
        result = 31 * result + (fragmentShader != null ? fragmentShader.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }
}
