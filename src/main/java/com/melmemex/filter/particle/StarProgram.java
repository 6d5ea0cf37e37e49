/*
 * Star particles reuse the flower particle program, supplying a count of 50, the star bitmap and
 * their own blending.
 */
package com.melmemex.filter.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.melmemex.filter.R;

public class StarProgram extends FlowerProgram {
    private static final int PARTICLE_COUNT = 50;
    public StarProgram(Context ct)
    {
        super(ct,PARTICLE_COUNT);
    }

    @Override
    protected Bitmap getParticleImage()
    {
        return BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.particle_star);
    }

    @Override
    protected  void blend()
    {
        // Additive blending: overlapping stars add their colours and brighten instead of covering
        // each other.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }
}
