/*
 * Drives a point-sprite snowfall, with one GL point per snowflake. Each flake's state lives in
 * parallel per-particle arrays, and positions and texture cells are stored as x,y pairs. The base
 * program's hooks run in order: initParticles seeds every flake once, updateParticles steps and
 * respawns them, and setVetextAttribs feeds the arrays to the shaders. getParticles and
 * setParticles flatten the whole state into one float array and rebuild it, so a saved snowfall
 * can be restored. When a state is restored before any size is known, the point-size rescale waits
 * for setSize.
 */
package com.melmemex.filter.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.melmemex.filter.R;
import com.melmemex.gles.Texture;

public class SnowProgram extends ParticleProgram
{
    /**
     * Each point is set directly from position, with no matrix. location/4.0 turns a cell index
     * from 0 to 3 into the corner of one quarter-wide cell in a 4x4 texture atlas. theta goes
     * through cos and sin to build a 2x2 rotation that the fragment stage uses.
     */
    private static final String VERTEX_SHADER =
            "attribute highp vec4 position;\n"+
                    "attribute highp float poinsize;\n"+
                    "attribute highp vec2  location;\n"+
                    "attribute highp float theta;\n"+
                    "attribute highp float alpha;\n"+
                    "varying   highp vec2  vTextureLoc;\n"+
                    "varying   highp mat2  vTextureRot;\n"+
                    "varying   highp float fAlpha;\n"+
                    "void main()\n"+
                    "{\n"+
                    "vec2 vRot    = vec2(cos(theta),sin(theta));\n"+
                    "gl_Position  = position;\n"+
                    "gl_PointSize = poinsize;\n"+
                    "vTextureLoc  = location/4.0;\n"+
                    "vTextureRot[0] = vec2(vRot.x,-vRot.y);\n"+
                    "vTextureRot[1] = vec2(vRot.y, vRot.x);\n"+
                    "fAlpha         = alpha;\n"+
                    "}";
    /**
     * Fragments farther than 0.4 from the point's centre become opaque black, and color*fAlpha
     * then turns them into (0,0,0,fAlpha). Inside that circle, the point coordinate is rotated
     * about the centre, shrunk by 4 and offset into the flake's atlas cell.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D texture;\n" +
                    "varying   highp vec2  vTextureLoc;\n"+
                    "varying   highp mat2  vTextureRot;\n"+
                    "varying   highp float fAlpha;\n"+
                    "uniform   highp float ratio;\n"+
                    "void main() \n" +
                    "{\n" +
                    "vec4 color;\n" +
                    "vec2 coord = gl_PointCoord;\n" +
                    "if(length(coord-vec2(0.5))>0.4) color = vec4(vec3(0.0),1.0);\n"+
                    "else color = texture2D(texture, (vTextureRot*(coord-vec2(0.5))+vec2(0.5))/4.0+vTextureLoc);\n"+
                    "gl_FragColor = color*fAlpha;//vec4(color.xyz,color.x*fAlpha);\n" +
                    "}";

    private static final int PARTICLE_COUNT = 50;

    protected Context mContext = null;

    private float[] mPosition  = null;
    private float[] mPointSize = null;
    private float[] mLocation  = null;
    private float[] mTheta     = null;
    private float[] mAlpha     = null;
    private float[] mLife      = null;
    private float[] mVx = null;
    private float[] mVy = null;
    private float[] mAx = null;
    private float[] mAy = null;
    /**
     * Created and loaded in the constructor, then released and nulled by recycle.
     */
    private Texture mTexSnow   = null;
    /**
     * Once true, initParticles does nothing, so a state restored through setParticles is not
     * overwritten by random seeding.
     */
    private boolean mbInit     = false;
    /**
     * Set by setParticles when no width is known yet, so that setSize rescales the restored point
     * sizes later.
     */
    private boolean mNeedScale = false;
    private int     mRotation  = 0;

    public SnowProgram(Context ct)
    {
        // Array sizes below follow mParticleNumber: two slots per particle for x,y pairs and one
        // slot for each scalar.
        super(VERTEX_SHADER, FRAGMENT_SHADER,PARTICLE_COUNT);
        {
            mPosition  = new float[mParticleNumber*2];
            mLocation  = new float[mParticleNumber*2];
            mPointSize = new float[mParticleNumber];
            mTheta     = new float[mParticleNumber];
            mAlpha     = new float[mParticleNumber];
            mLife      = new float[mParticleNumber];
            mVx        = new float[mParticleNumber];
            mVy        = new float[mParticleNumber];
            mAx        = new float[mParticleNumber];
            mAy        = new float[mParticleNumber];



            mTexSnow = new Texture();
            Bitmap bmp = BitmapFactory.decodeResource(ct.getResources(), R.mipmap.particle_snow);
            mTexSnow.load(bmp);

            mContext = ct;
        }
    }

    @Override
    public void setSize(float width, float height)
    {
        if(mNeedScale)
        {
            // Sizes are scaled by the ratio of the new extent to the width they were made for, and
            // at 90 or 270 degrees the height stands in for the width. For example, a state saved
            // at width 1000 and then sized to width 500 with rotation 0 has every point size
            // halved.
            scale(mRotation%180 == 90?height/mWidth:width/mWidth);
            mNeedScale = false;
        }
        super.setSize(width,height);
    }

    @Override
    protected void initParticles()
    {
        if(!mbInit)
        {
            for(int index = 0;index<mParticleNumber;index++)
                initParticle(index);
            mbInit = true;
        }
    }

    private void initParticle(int idx)
    {
        // Life starts between 1.00 and 1.99. The other ranges are: size 20 to 34, scaled by
        // mWidth/500; x from -1.0 to 0.9 in steps of 0.1; y from -1.00 to 0.99; vy from 0 to
        // 0.00495; vx from -0.005 to 0.0049; cell indices 0 to 3; theta 0 to 359; alpha 0.50 to
        // 0.79.
        mLife[idx]      = 1.0f+mRandom.nextInt(100)/100.0f;
        mPointSize[idx] = 20+mRandom.nextInt(15);
        mPointSize[idx] = mPointSize[idx]*mWidth/500.0f;
        mPosition[2*idx]    = (mRandom.nextInt(20)-10)/10.0f;
        mPosition[2*idx+1]  = (mRandom.nextInt(200)-100)/100.0f;
        mVy[idx]        = mRandom.nextInt(100)/20000.0f;
        mVx[idx]        = (mRandom.nextInt(100)-50)/10000.0f;
        mAy[idx]        = 1e-5f;
        mAx[idx]        = 1e-5f;
        mLocation[2*idx]= mRandom.nextInt(4);
        mLocation[2*idx+1]    = mRandom.nextInt(4);
        mTheta[idx]      = mRandom.nextInt(360);
        mAlpha[idx]      = 0.5f+mRandom.nextInt(30)/100.0f;
    }

    @Override
    protected void updateParticles()
    {
        for(int index = 0;index<mParticleNumber;index++)
        {
            if(mLife[index]>0.0f) updateParticle(index);
            // A flake is reseeded in the same pass once it runs out of life, passes 1.0 on y,
            // leaves -1..1 on x, or fades below alpha 0.01. For example, starting alpha 0.5 drops
            // 0.001 per step and reaches that limit after about 490 steps.
            if(mLife[index]<=0.0f
                    ||mPosition[2*index+1]>1.0f
                    ||mPosition[2*index]<-1.0f
                    ||mPosition[2*index]>1.0f
                    ||mAlpha[index]<1.0/100.0)
                initParticle(index);
        }
    }

    private void updateParticle(int idx)
    {
        // Life drops by 0.0003 to 0.00129 per step, so a flake starting at life 1.0 lasts at least
        // about 775 steps. Position moves by the old velocity before acceleration is added.
        mLife[idx]        -= 0.0003f+mRandom.nextInt(100)/100000.0f;
        mPosition[2*idx+1]+= mVy[idx];
        mPosition[2*idx]  += mVx[idx];
        mVy[idx]          += mAy[idx];
        mVx[idx]          += mAx[idx];
        mTheta[idx]       += 0.03;
        mAlpha[idx]       -= 1.0/1000.0;
    }

    @Override
    protected void setVetextAttribs()
    {
        // Attribute names must match the shader source exactly, including the spelling "poinsize".
        setVetextAttribPointer("position",2,0,mPosition);
        setVetextAttribPointer("poinsize",1,0,mPointSize);
        setVetextAttribPointer("location",2,0,mLocation);
        setVetextAttribPointer("theta",1,0,mTheta);
        setVetextAttribPointer("alpha",1,0,mAlpha);

        setUniformTexture("texture",mTexSnow);
        setUniform1f("ratio",mWidth/mHeight);
    }

    @Override
    public void recycle()
    {
        // Nulling the texture after release makes a second recycle call skip this block.
        if(mTexSnow != null)
        {
            mTexSnow.recycle();
            mTexSnow = null;
        }
        super.recycle();
    }

    @Override
    public void setRotation(int rotation)
    {
        // Each call with a nonzero angle rotates the current positions again, in place, by 360
        // minus the angle. Matrix.mapPoints reads mPosition as x,y pairs.
        mRotation = rotation;
        if(rotation!=0)
        {
            //粒子旋转
            Matrix matrix = new Matrix();
            matrix.postRotate(360-rotation);
            matrix.mapPoints(mPosition);
        }
    }

    @Override
    public void setParticles(float[] value)
    {
        // The expected layout is width, height, then positions (2n), point sizes (n), cells (2n),
        // theta, alpha, life, vx, vy, ax and ay (n each), so 2+12n floats. A shorter array makes
        // System.arraycopy throw. A null array changes nothing.
        if(value!=null)
        {
            if(mWidth!=0.0f)
            {
                scale(mWidth/value[0]);
                mNeedScale = false;
            } else {
                // With no width yet, the restored sizes cannot be related to a screen size, so the
                // rescale is deferred to the next setSize.
                mNeedScale = true;
            }
            mWidth  = value[0];
            mHeight = value[1];
            int index = 2;
            System.arraycopy(value,index,mPosition,0,mPosition.length);
                index+=mPosition.length;
            System.arraycopy(value,index,mPointSize,0,mPointSize.length);
                index+=mPointSize.length;
            System.arraycopy(value,index,mLocation,0,mLocation.length);
                index+=mLocation.length;
            System.arraycopy(value,index,mTheta,0,mTheta.length);
                index+=mTheta.length;
            System.arraycopy(value,index,mAlpha,0,mAlpha.length);
                index+=mAlpha.length;
            System.arraycopy(value,index,mLife,0,mLife.length);
                index+=mLife.length;
            System.arraycopy(value,index,mVx,0,mVx.length);
                index+=mVx.length;
            System.arraycopy(value,index,mVy,0,mVy.length);
                index+=mVy.length;
            System.arraycopy(value,index,mAx,0,mAx.length);
                index+=mAx.length;
            System.arraycopy(value,index,mAy,0,mAy.length);
                index+=mAy.length;

            // Applies the stored rotation to the positions just loaded.
            setRotation(mRotation);
            mbInit = true;
        }
    }

    private void scale(float scale)
    {
        for(int i = 0 ;i<mParticleNumber;i++)
        {
            mPointSize[i]*=scale;
        }
    }

    @Override
    public float[] getParticles()
    {
        // Mirrors the layout read by setParticles. For a count of 50, that is 12*50+2 = 602
        // floats.
        float[] values = new float[mParticleNumber*12+2];
        int index = 0;
        values[index] = mWidth;
        values[++index] = mHeight;
        // The pre-increment moves index to 2, just past width and height.
        System.arraycopy(mPosition,0,values,++index,mPosition.length);
                index+=mPosition.length;
        System.arraycopy(mPointSize,0,values,index,mPointSize.length);
                   index+=mPointSize.length;
        System.arraycopy(mLocation,0,values,index,mLocation.length);
                   index+=mLocation.length;
        System.arraycopy(mTheta,0,values,index,mTheta.length);
                   index+=mTheta.length;
        System.arraycopy(mAlpha,0,values,index,mAlpha.length);
                   index+=mAlpha.length;
        System.arraycopy(mLife,0,values,index,mLife.length);
                   index+=mLife.length;
        System.arraycopy(mVx,0,values,index,mVx.length);
                   index+=mVx.length;
        System.arraycopy(mVy,0,values,index,mVy.length);
                   index+=mVy.length;
        System.arraycopy(mAx,0,values,index,mAx.length);
                   index+=mAx.length;
        System.arraycopy(mAy,0,values,index,mAy.length);
                   index+=mAy.length;
        return values;
    }
}
