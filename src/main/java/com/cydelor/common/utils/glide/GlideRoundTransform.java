/*
 * Centre-crops the source to the target's aspect ratio, scales it to the target size, and paints
 * it through a shader into a rounded rectangle, leaving the corners transparent. The radius is
 * given in dp and converted to pixels once, in the constructor.
 */
package com.cydelor.common.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

public class GlideRoundTransform extends Transformation {

    private float radius = 0f;

    /**
     * Uses the system display metrics; for example, at a density of 2.0 the default 4 dp becomes
     * an 8 px radius.
     */
    public GlideRoundTransform(int radiusDp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        radius = metrics.density * radiusDp;
    }

    public GlideRoundTransform() {
        this(4);
    }

    @Override
    protected Bitmap transformBitmap(Bitmap source, int width, int height) {
          // Width and height must be positive for createBitmap; GlideImageView passes the bitmap's
          // own size when the view has not been measured.
          if (source == null){
              return null;
          }else {
              Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(outputBitmap);
              Paint paint = new Paint();
              BitmapShader shader = new BitmapShader(getShaderBitmap(source,width,height), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
              paint.setShader(shader);
              paint.setAntiAlias(true);
              RectF rectF = new RectF(0f, 0f, (float) width, (float) height);
              canvas.drawRoundRect(rectF, radius, radius, paint);
              return outputBitmap;
          }
    }

    private Bitmap getShaderBitmap(Bitmap source ,int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0,0,source.getWidth(),source.getHeight());
        // Compares aspect ratios by cross-multiplying, using integer arithmetic. A source taller
        // than the target loses rows top and bottom; otherwise it loses columns left and right.
        // For example, a 200x100 source into 100x100 takes the else branch: left = (200 -
        // 100*100/100)/2 = 50 and right = 150, keeping the middle square.
        if (rect.width() * height < rect.height() * width){
            rect.top += (rect.height() - rect.width() * height / width) / 2;
            rect.bottom = rect.top + rect.width() * height / width;
        }else{
            rect.left += (rect.width() - rect.height() * width / height) / 2;
            rect.right = rect.left + rect.height() * width / height;
        }
        // Scales the cropped region to fill the whole output; the source bitmap is not changed or
        // recycled here.
        canvas.drawBitmap(source,rect,new Rect(0,0,width,height),paint);
        return bitmap;
    }
}
