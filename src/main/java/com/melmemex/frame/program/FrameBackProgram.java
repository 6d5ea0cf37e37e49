/*
 * Builds a shader program from a frame's own shaders and fills its uniforms from the frame's
 * parameter list. Entries of type sampler2D become textures loaded from bitmaps the frame creates,
 * and float, vec2 and vec3 entries become float arrays. The constructor parses the parameters once
 * and binds them, and loadParamsAgain binds the same cached lists again. Drawing clears the target
 * to transparent black and renders one four-vertex strip. A loop count and an optional
 * LoopBusiness callback let a caller change uniforms between passes.
 */
package com.melmemex.frame.program;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;
import com.melmemex.frame.Frame;
import com.melmemex.gles.Program;
import com.melmemex.gles.Texture;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description 照片模版配置的滤镜的program<／p>
 */

public class FrameBackProgram extends FrameBaseProgram {

    /**
     * Number of passes a caller is expected to run; this class only stores it and never repeats
     * draw itself.
     */
    private int mLoopNum = 1;
    /**
     * Guards loadParam so the parameter lists and their textures are built only once per instance.
     */
    private boolean mIsLoaded = false;
    private LoopBusiness mLoopBusiness;

    private Frame mFrame;

    public FrameBackProgram(Frame frame) {
        super(frame.getVertextShader(),  frame.getFragmentShader());
        mFrame = frame;
        loadParam(frame);

        for(Program.TexParam t : mTexParams) {
            setUniformTexture(t.name, t.tex);
        }
        for(Program.FloatParam p : mFloatParams) {
            setUniformNf(p.name, p.array);
        }
    }

    public int getLoopNum() {
        return mLoopNum;
    }
    public void setLoopNum(int loopnum) {
        mLoopNum = loopnum;
    }

    private void loadParam(Frame frame) {
        if(mIsLoaded)
            return;
        mIsLoaded = true;

        mTexParams = new ArrayList<>();
        mFloatParams = new ArrayList<>();

        int count = frame.getParamsCount();
        for(int i = 0; i < count; i++) {
            JSONObject jParam = frame.getParam(i);
            try {
                // A parameter with a missing key or a wrong type throws here, and the catch below
                // prints it and moves on, so only that parameter is skipped.
                String type = jParam.getString("type");
                if(type.equals("sampler2D")) {
                    String name = jParam.getString("name");
                    String fileName = jParam.getString("value");
                    Bitmap b = frame.createBitmap(fileName);
                    Texture tex = new Texture();
                    tex.load(b);
                    mTexParams.add(new Program.TexParam(name, tex));
                }
                else if(type.equals("float")) {
                    String name = jParam.getString("name");
                    float value = (float) jParam.getDouble("value");
                    float[] array = {value};
                    mFloatParams.add(new Program.FloatParam(name, array));
                    // Only float parameters are also set here; the constructor sets them again
                    // through setUniformNf.
                    setUniform1f(name, value);
                }

                else if(type.equals("vec2")) {
                    String name = jParam.getString("name");
                    JSONArray jArray = jParam.getJSONArray("value");
                    // Only the first two entries are read here, or three for vec3; a shorter array
                    // throws, and the parameter is dropped.
                    float x = (float) jArray.getDouble(0);
                    float y = (float) jArray.getDouble(1);
                    float[] array = {x, y};
                    mFloatParams.add(new Program.FloatParam(name, array));
                } else if(type.equals("vec3")) {
                    String name = jParam.getString("name");
                    JSONArray jArray = jParam.getJSONArray("value");
                    float x = (float) jArray.getDouble(0);
                    float y = (float) jArray.getDouble(1);
                    float z = (float) jArray.getDouble(2);
                    float[] array = {x, y, z};
                    mFloatParams.add(new Program.FloatParam(name, array));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Because mIsLoaded is already true, loadParam returns at once, and the cached textures and
     * values are bound again without reading the frame.
     */
    public void loadParamsAgain() {
        loadParam(mFrame);

        for(Program.TexParam t : mTexParams) {
            setUniformTexture(t.name, t.tex);
        }
        for(Program.FloatParam p : mFloatParams) {
            setUniformNf(p.name, p.array);
        }
    }

    /**
     * Forwards the pass index to the callback if one is set; with none this does nothing.
     */
    public void setProgramLoopIndex(int lindex) {
        if(mLoopBusiness != null)
            mLoopBusiness.onLoop(lindex);
    }

    public void setLoopBusiness(LoopBusiness business) {
        mLoopBusiness = business;
    }

    @Override
    public void setImageTexture(Texture texture) {
        // Also passes the input size as imgsize, so 1920 by 1080 becomes (1920.0, 1080.0).
        setUniformTexture("inputImageTexture", texture);
        setUniform2f("imgsize", texture.getWidth(), texture.getHeight());
    }


    @Override
    public void draw() {
        GLES20.glUseProgram(mProgram);

        ShaderUtil.checkGlError("Program.draw1");

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShaderUtil.checkGlError("Program.draw2");

        setVetextAttribs();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("Program.draw");

    }


    public interface LoopBusiness {
        void onLoop(int lindex);
    }
}
