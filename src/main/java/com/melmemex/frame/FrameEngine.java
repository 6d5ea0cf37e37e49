/*
 * Renders a frame effect over an input image through the inherited ping-pong FBOs. An optional
 * multi-loop background pass comes first. A square pass then draws the plain background program
 * and the front program, with the original image on top. Last comes an optional edit pass that
 * applies an orientation. setFrame picks and rebuilds the programs, and process uses whichever are
 * set. All passes share fboIndex, which wraps at the FBO array length, so each pass writes a fresh
 * FBO and reads the previous pass's texture.
 */
package com.melmemex.frame;

import android.content.Context;

import com.melmemex.filter.FilterEngine;
import com.melmemex.frame.program.FrameBackProgram;
import com.melmemex.frame.program.FrameEditProgram;
import com.melmemex.frame.program.FrameFrontProgram;
import com.melmemex.frame.program.FrameNormalBackProgram;
import com.melmemex.frame.program.FrameProgramFactory;
import com.melmemex.gles.FBO;
import com.melmemex.gles.Texture;

/**
 * 框架Engine
 */
public class FrameEngine extends FilterEngine {

    /**
     * 边框背景处理程序
     */
    private FrameBackProgram mBackProgram;
    private FrameFrontProgram mFrontProgram;
    private Frame mFrame;
    private Frame mEditFrame;
    private FrameNormalBackProgram mNormalBackProgram;
    private FrameEditProgram mEditProgram;
    /**
     * When true and mFrame is an EditFrame, processEditTex lets the frame's FrontOperate update
     * the edit program's orientation on each call. setScaleType clears it.
     */
    private boolean isEditProgramUseable = false; // 是否使用同步方向的Program
    /**
     * Also overwritten from the edit program whenever the frame operation runs, so the last
     * computed orientation persists across calls.
     */
    private int mOrientation = -1; // 如果不为-1，则使用其作为图片方向
    private String mScaleType = Frame.SCALE_FIT_CENTER;
    /**
     * Shared cursor into pingPongFbos; every pass takes it modulo the array length, then advances
     * it by one.
     */
    int fboIndex = 0;

    public FrameEngine(Context context) {
        super(context);
    }

    /**
     * Crop-only frames change only the scale type and return early, so the previous frame and its
     * programs stay active.
     */
    public void setFrame(Frame frame) {
        if (frame != null && frame.isOnlyForCrop()) {
            setScaleType(frame.getScaleType());
            return;
        }
        this.mFrame = frame;
        if (this.mFrame instanceof EditFrame) {
            if (mEditProgram == null) {
                // Created once and reused, so later EditFrames only replace mEditFrame and the
                // operation source.
                mEditProgram = FrameProgramFactory.createFrameEditProgram(mFrame);
            }
            mEditFrame = mFrame;
            isEditProgramUseable = true;
        } else {
            if (mNormalBackProgram == null) {
                mNormalBackProgram = FrameProgramFactory.createNormalBackgroundProgram();
            }
            // Recycled before recreating so the old program's GL resources are released.
            if (mFrontProgram != null) {
                mFrontProgram.recycle();
            }
            mFrontProgram = FrameProgramFactory.createFrontProgram(mFrame);
            if (mFrame != null) {
                mScaleType = mFrame.getScaleType();
            }
            if (mBackProgram != null) {
                mBackProgram.recycle();
            }
            // A null frame clears the background program, so processBackTex then returns its input
            // unchanged.
            mBackProgram = mFrame == null ? null : FrameProgramFactory.createBackgroundProgram(mFrame);
        }
    }

    /**
     * Unlike setFrame, leaves mFrame and isEditProgramUseable alone, so only mOrientation steers
     * this program.
     */
    public void setEditProgram(EditFrame editFrame) {
        if (mEditProgram == null) {
            mEditProgram = FrameProgramFactory.createFrameEditProgram(editFrame);
        }
        mEditFrame = editFrame;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    /**
     * Rebuilds the front program for the current frame with the new type, and turns off per-frame
     * orientation operations.
     */
    public void setScaleType(String type) {
        this.mScaleType = type;
        if (mFrontProgram != null) {
            mFrontProgram.recycle();
        }
        mFrontProgram = FrameProgramFactory.createFrontProgram(mFrame);
        mFrontProgram.setScaleType(mScaleType);
        isEditProgramUseable = false;
    }

    public boolean isCrop() {
        return mScaleType.equals(Frame.SCALE_CENTER_CROP);
    }

    int texWidth, texHeight;

    @Override
    public Texture process() {
        if (imageTexture != null || yuvProgram != null) {
            Texture texSrc = imageTexture;

            texWidth = imageWidth;
            texHeight = imageHeight;
            // A quarter-turn swaps the output size; for example, 1920x1080 at rotation 90 gives
            // 1080x1920.
            if (rotation % 180 == 90) {
                texWidth = imageHeight;
                texHeight = imageWidth;
            }

            // Without an image texture, yuvProgram is drawn into an FBO of the rotated size, and
            // that FBO's texture becomes the source.
            if (imageTexture == null) {
                fboIndex %= pingPongFbos.length;
                pingPongFbos[fboIndex].setTexSize(texWidth, texHeight);
                pingPongFbos[fboIndex].bindFrameBuffer();
                yuvProgram.draw();
                pingPongFbos[fboIndex].unbindFrameBuffer();
                texSrc = pingPongFbos[fboIndex].getTexture();
                fboIndex++;
            }
            // With no frame, outputTexture is returned as it stands.
            if (mFrame != null) {
                // 背景处理后与前景叠加
                outputTexture = processFrontTex(texSrc, processBackTex(texSrc));
                // edit frame
                outputTexture = processEditTex(outputTexture);
            }
            return outputTexture;
        }
        return null;
    }

    /**
     * Runs the background program getLoopNum times. Each loop reads the previous loop's output,
     * and the first reads the source. A loop count of 6 therefore uses six FBO writes.
     */
    private synchronized Texture processBackTex(Texture textureInput) {
        Texture texSrc = textureInput;
        if (mBackProgram != null) {
            for (int i = 0; i < mBackProgram.getLoopNum(); i++) {
                fboIndex %= pingPongFbos.length;
                pingPongFbos[fboIndex].setTexSize(texWidth, texHeight);
                pingPongFbos[fboIndex].bindFrameBuffer();
                mBackProgram.setImageTexture(texSrc);
                // The loop index and reloaded params let the shader vary from one loop to the
                // next.
                mBackProgram.setProgramLoopIndex(i);
                mBackProgram.loadParamsAgain();
                mBackProgram.draw();
                pingPongFbos[fboIndex].unbindFrameBuffer();
                texSrc = pingPongFbos[fboIndex].getTexture();
                fboIndex++;
            }
        }
        return texSrc;
    }

    /**
     * Takes the untouched source as textureInput and the processed background as texSrc. It draws
     * the background first and then the front program into the same FBO, so the front image
     * overlays it.
     */
    private synchronized Texture processFrontTex(Texture textureInput, Texture texSrc) {
        if (mNormalBackProgram != null && mFrontProgram != null) {
            int maxLength;
            if (texWidth > texHeight) {
                maxLength = texWidth;
            } else {
                maxLength = texHeight;
            }

            //为了避免旋转时图片边缘抖动问题，这里把处理背景边框的fbo设为最大边大小的正方形
            //不过这样，在处理背景时，图片纹理坐标会被拉伸成正方形，当正在于前景叠加时，就不影响
            fboIndex %= pingPongFbos.length;
            // Square of the longer side; for example, 1080x1920 gives 1920x1920.
            pingPongFbos[fboIndex].setTexSize(maxLength, maxLength);
            pingPongFbos[fboIndex].bindFrameBuffer();
            mNormalBackProgram.setImageTexture(texSrc);
            mNormalBackProgram.draw();
            mFrontProgram.setImageTexture(textureInput);
            mFrontProgram.draw();
            pingPongFbos[fboIndex].unbindFrameBuffer();
            // Returns the original input unchanged when either program is missing.
            textureInput = pingPongFbos[fboIndex].getTexture();
            fboIndex++;
        }
        return textureInput;
    }

    private Texture processEditTex(Texture texSrc) {
        if (mEditProgram != null) {
            // Asks the frame's FrontOperate for a new orientation and stores the result, so
            // setOrientation values are replaced on these calls.
            if (mFrame instanceof EditFrame && isEditProgramUseable) {
                mEditProgram.editOrientationByFrame(((EditFrame) mFrame).getFrontOperate());
                mOrientation = mEditProgram.getOrientation();
            }
            // -1 means no orientation was set, and the edit program keeps its own.
            if (mOrientation != -1) {
                mEditProgram.setOrientation(mOrientation);
            }

            //为了避免旋转时图片边缘抖动问题，这里把处理编辑的fbo设为最大边大小的正方形
            int maxLength;
            if (texWidth > texHeight) {
                maxLength = texWidth;
            } else {
                maxLength = texHeight;
            }
            fboIndex %= pingPongFbos.length;
            pingPongFbos[fboIndex].setTexSize(maxLength, maxLength);
            pingPongFbos[fboIndex].bindFrameBuffer();
            mEditProgram.setImageTexture(texSrc);
            mEditProgram.draw();
            pingPongFbos[fboIndex].unbindFrameBuffer();
            texSrc = pingPongFbos[fboIndex].getTexture();
            fboIndex++;
        }
        return texSrc;
    }

    @Override
    public void recycle() {
        // Frees the inherited image texture, FBOs and YUV program together with every program held
        // here, then resets FrameProgramFactory.
        if (imageTexture != null) {
            imageTexture.recycle();
            imageTexture = null;
        }
        for (FBO fbo : pingPongFbos) {
            fbo.uninitFBO();
        }
        pingPongFbos = null;
        if (yuvProgram != null) {
            yuvProgram.recycle();
            yuvProgram = null;
        }
        if (mNormalBackProgram != null) {
            mNormalBackProgram.recycle();
            mNormalBackProgram = null;
        }
        if (mFrontProgram != null) {
            mFrontProgram.recycle();
            mFrontProgram = null;
        }
        if (mBackProgram != null) {
            mBackProgram.recycle();
            mBackProgram = null;
        }
        if (mEditProgram != null) {
            mEditProgram.recycle();
            mEditProgram = null;
        }
        FrameProgramFactory.reset();
    }

}
