/*
 * Builds FaceInfo rectangles for the face, the two eyes and the mouth from fixed proportions of
 * the face box. createDefaultFace centres a square half the shorter image side and places the
 * features at set twentieths of it. createFace instead derives the face box from three feature
 * points, using the eye spacing and the eye-to-mouth distance. All sizes use int arithmetic, so
 * each product is truncated after its multiply.
 */
package com.cydelor.face;

import android.graphics.Rect;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

public class FacePointUtil {
    public static FaceInfo createDefaultFace(int width,int height){
        // 默认face放在图片中间
        FaceInfo defaultFaceInfo = new FaceInfo();
        // 定义face大小
        int faceSize = Math.min(width,height)/2;
        int facePosX = (width - faceSize) / 2;
        int facePosY = (height - faceSize) / 2;
        defaultFaceInfo.face = new Rect(facePosX, facePosY, facePosX+faceSize,facePosY+faceSize);
        final int eyeSize = faceSize * 6/20;
        final int eyeHeight = faceSize * 5/20;
        final int mouthSize = faceSize*1/4;
        defaultFaceInfo.eye1 = new Rect(facePosX+faceSize * 2/20, facePosY+faceSize * 2/20, facePosX+faceSize * 2/20+eyeSize, facePosY+faceSize * 2/20+eyeHeight);
        defaultFaceInfo.eye2 = new Rect(facePosX+faceSize * 12/20, facePosY+faceSize * 2/20, facePosX+faceSize * 12/20+eyeSize, facePosY+faceSize * 2/20+eyeHeight);
        defaultFaceInfo.mouth = new Rect(facePosX+faceSize * 1/4, facePosY+faceSize * 13/20, facePosX+faceSize * 1/4+faceSize*1/2, facePosY+faceSize*13/20+mouthSize);
        return defaultFaceInfo;
    }

    /**
     * Callers pass image coordinates of both eye centres and the mouth centre; eye1 always ends up
     * as the eye with the smaller x.
     */
    public static FaceInfo createFace(int righteyeXPos, int righteyeYPos, int lefteyeXPos, int lefteyeYPos, int mouthXPos, int mouthYPos){
        // Equal x values also swap, which leaves faceWidth at 0 and gives zero-width eye and face
        // boxes.
        if(righteyeXPos<=lefteyeXPos){
            int tempX = righteyeXPos;
            righteyeXPos = lefteyeXPos;
            lefteyeXPos = tempX;

            int tempY = righteyeYPos;
            righteyeYPos = lefteyeYPos;
            lefteyeYPos = tempY;
        }
        FaceInfo curFacePoints = new FaceInfo();
        // The face is twice the eye spacing wide and twice the left-eye-to-mouth drop tall.
        // faceHeight is positive only when the mouth lies below the left eye.
        int faceWidth = (righteyeXPos-lefteyeXPos)*2;
        int faceHeight = (mouthYPos-lefteyeYPos)*2;
        final int eyeWidth = faceWidth * 6/20;
        final int eyeHeight = faceHeight * 5/20;
        final int mouthWidth = faceWidth*1/2;
        final int mouthHeight = faceHeight*1/4;

        // Eyes (100,100) and (200,100) with mouth (150,200) give a 200x200 face at (50,55), since
        // 200*9/40 is 45. eye1 is then (70,75)-(130,125).
        int faceXPos = lefteyeXPos - faceWidth/4;
        int faceYPos = lefteyeYPos - faceHeight*9/40;
        curFacePoints.face =  new Rect(faceXPos, faceYPos, faceXPos+faceWidth, faceYPos+faceHeight);
        curFacePoints.eye1 = new Rect(lefteyeXPos - eyeWidth/2, lefteyeYPos - eyeHeight/2, lefteyeXPos + eyeWidth/2, lefteyeYPos + eyeHeight/2);
        curFacePoints.eye2 = new Rect(righteyeXPos - eyeWidth/2, righteyeYPos - eyeHeight/2, righteyeXPos + eyeWidth/2, righteyeYPos + eyeHeight/2);
        curFacePoints.mouth = new Rect(mouthXPos - mouthWidth/2, mouthYPos - mouthHeight/2, mouthXPos + mouthWidth/2, mouthYPos + mouthHeight/2);

        return curFacePoints;
    }
}
