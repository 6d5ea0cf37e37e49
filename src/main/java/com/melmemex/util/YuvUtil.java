/*
 * Pads NV21 rows so the width becomes a multiple of 4, copying each luma and chroma row into a
 * wider buffer.
 */
package com.melmemex.util;

public class YuvUtil {

    public static byte[] nv21Align4(byte[] nv21, int width, int height){
        if(width % 4 != 0){
            // Rounds up: width 10 gives 12, so each row gets 2 zero bytes and the buffer holds
            // 12*height*3/2 bytes.
            int widthAlign = (width + 3) / 4 * 4;
            byte[] temp = new byte[widthAlign * height * 3 / 2];
            int copyPos = 0;
            int fillPos = 0;
            for(int i = 0; i < height; ++i){
                System.arraycopy(nv21, copyPos, temp, fillPos, width);
                copyPos += width;
                fillPos += widthAlign;
            }
            copyPos = width * height;
            fillPos = widthAlign * height;
            for(int i = 0; i < height / 2; ++i){
                System.arraycopy(nv21, copyPos, temp, fillPos, width);
                copyPos += width;
                fillPos += widthAlign;
            }
            return temp;
        }else{
            return nv21;
        }
    }
}
