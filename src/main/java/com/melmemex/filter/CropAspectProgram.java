/*
 * Draws a texture onto a full quad while sampling only a centred band of it, so the output shows
 * the image cropped to a fixed 0.75 fraction or to a band derived from the screen ratio.
 * setImageTexture records the image size, setAspect picks the 16:9 path, and draw recomputes the
 * texture coordinates, renders, then rebinds the defaults.
 */
package com.melmemex.filter;

import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;
import com.melmemex.gles.Program;
import com.melmemex.gles.Texture;
import com.melmemex.util.CommonUtil;

public class CropAspectProgram extends Program{
	/**
	 * Fraction of the image kept along the cropped axis; setAspect does not change it.
	 */
	private float mAspect = 0.75f;
	private int mImgH = 0, mImgW = 0;
	
	private static final String VERTEXT_SHADER = 
			     "attribute vec4 aPosition;" + 
			     "attribute vec2 aTextureCoord;" + 
			     "varying vec2 vTextureCoord;" + 
			     "void main() {" + 
			     "    gl_Position = aPosition;" +
			     "    vTextureCoord = aTextureCoord;" + 
			     "}"; 
	private static final String FRAGMENT_SHADER = 
            "precision mediump float;" + 
            "varying vec2 vTextureCoord;" +
            "uniform sampler2D texture;" +
            "\tvoid main() {" + 
            "    vec4 color = texture2D(texture, vTextureCoord);" +  
            "  gl_FragColor = color;" + 
            "}"; 
	boolean is169Ratio = false;
	
	public CropAspectProgram(){
		super(VERTEXT_SHADER, FRAGMENT_SHADER);
	}
	
	public void setImageTexture(Texture texture) {
		setUniformTexture("texture", texture);
		if(texture!=null){
			mImgH=texture.getHeight();
			mImgW=texture.getWidth();
		}
	}
	
	public void setAspect(float aspect){
		is169Ratio = CommonUtil.is169Ratio(aspect);
	}
	
	/**
	 * Does nothing until a texture with nonzero size has been set, so draw then uses whatever
	 * coordinates are already bound.
	 */
	private void setVetextCoord(){
		if(mImgH==0||mImgW==0){
			return;
		}
		
		// Works on copies so the shared coordinate constants stay unchanged between draws.
		float[] ver = new float[8];
		System.arraycopy(VERTEXT_COOD, 0, ver, 0, VERTEXT_COOD.length);
		float[] listTextureRec = new float[8];
		System.arraycopy(TEXTURE_COOD, 0, listTextureRec, 0, TEXTURE_COOD.length);
		
		if(is169Ratio){
			float ratio = CommonUtil.getScreenRatio(null);
			// Inset per side, e.g. a ratio of 0.5625 gives (1 - 0.75)/2 = 0.125.
			float percent = (1.0f-ratio/mAspect)/2;
			if(mImgH> mImgW){
				listTextureRec[0] = listTextureRec[0] + percent;
				listTextureRec[2] = listTextureRec[2] - percent;
				listTextureRec[4] = listTextureRec[4] + percent;
				listTextureRec[6] = listTextureRec[6] - percent;
			}else{
				listTextureRec[1] = listTextureRec[1] + percent;
				listTextureRec[3] = listTextureRec[3] + percent;
				listTextureRec[5] = listTextureRec[5] - percent;
				listTextureRec[7] = listTextureRec[7] - percent;
			}
		}else{
			// With two floats per vertex, odd indices are t and even ones s; here 0.125 is trimmed
			// from each end, leaving the middle 75% of the image on the chosen axis, and the 16:9
			// branch above uses the other axis for each orientation.
			if(mImgH> mImgW){
				//纵向图片
				float percent = (1.0f-mAspect)/2;
				listTextureRec[1] = listTextureRec[1] + percent;
				listTextureRec[3] = listTextureRec[3] + percent;
				listTextureRec[5] = listTextureRec[5] - percent;
				listTextureRec[7] = listTextureRec[7] - percent;
			}else{
				//横向图片
				float percent = (1.0f-mAspect)/2;
				listTextureRec[0] = listTextureRec[0] + percent;
				listTextureRec[2] = listTextureRec[2] - percent;
				listTextureRec[4] = listTextureRec[4] + percent;
				listTextureRec[6] = listTextureRec[6] - percent;
			}
		}
		
		setVetextAttribPointer("aPosition", ver);
		setVetextAttribPointer("aTextureCoord", listTextureRec);
	}
	
	@Override
	public void draw(){
		setVetextCoord();
		
        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShaderUtil.checkGlError("Program.draw2");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("Program.draw");
        
        // This draw used the cropped coordinates bound above; the full-quad ones are bound again
        // after it.
        setVetextAttribs();
	}
}
