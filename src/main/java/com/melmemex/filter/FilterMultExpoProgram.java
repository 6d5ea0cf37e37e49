/*
 * Supplies shader inputs for multiple-exposure filters on top of FilterProgram. setOverlayParam
 * turns a rotation in degrees into a 0–3 flag and passes it with the aspect ratio as the "rotate"
 * and "aspect" uniforms. setVetextCoord copies the base vertex and texture coordinates, remaps the
 * texture pairs by mRotate, and binds both as attributes.
 */
package com.melmemex.filter;

public class FilterMultExpoProgram extends FilterProgram {

    /**
     * Picks the remap in setVetextCoord: 1, 2 and 3 select the 90, 180 and 270 degree cases, and
     * any other value keeps the base texture coordinates.
     */
    private int mRotate = 0;

    public FilterMultExpoProgram(Filter filter) {
        super(filter);
    }

    @Override
    public void setOverlayParam(int rotate, float aspect) {
        // Degrees other than 0, 90, 180 and 270 match no case and leave the flag at 0, the same as
        // no rotation.
        int rotateFlag = 0;
        switch (rotate) {
            case 0:
                rotateFlag = 0;
                break;
            case 90:
                rotateFlag = 1;
                break;
            case 180:
                rotateFlag = 2;
                break;
            case 270:
                rotateFlag = 3;
                break;
        }

        setUniform1i("rotate", rotateFlag);
        setUniform1f("aspect", aspect);
    }


    private void setVetextCoord() {
        float[] vetext = VERTEXT_COOD;
        // Copies keep the shared VERTEXT_COOD and TEXTURE_COOD arrays unchanged; eight floats hold
        // four x,y pairs.
        float[] vetextNew = new float[8];
        System.arraycopy(vetext, 0, vetextNew, 0, vetext.length);

        float[] textures = TEXTURE_COOD;
        float[] texturesNew = new float[8];
        System.arraycopy(textures, 0, texturesNew, 0, textures.length);
        if (mRotate == 1) { //页面旋转90度
            // Each pair (s,t) becomes (t, 1-s); for example (1,0) maps to (0,0) and (0,0) to
            // (0,1).
            texturesNew[1] = 1 - TEXTURE_COOD[0];
            texturesNew[3] = 1 - TEXTURE_COOD[2];
            texturesNew[5] = 1 - TEXTURE_COOD[4];
            texturesNew[7] = 1 - TEXTURE_COOD[6];

            texturesNew[0] = TEXTURE_COOD[1];
            texturesNew[2] = TEXTURE_COOD[3];
            texturesNew[4] = TEXTURE_COOD[5];
            texturesNew[6] = TEXTURE_COOD[7];

        } else if (mRotate == 2) { //页面旋转180度
            // Each pair (s,t) becomes (1-s, 1-t), flipping both axes.
            texturesNew[1] = 1 - TEXTURE_COOD[1];
            texturesNew[3] = 1 - TEXTURE_COOD[3];
            texturesNew[5] = 1 - TEXTURE_COOD[5];
            texturesNew[7] = 1 - TEXTURE_COOD[7];

            texturesNew[0] = 1 - TEXTURE_COOD[0];
            texturesNew[2] = 1 - TEXTURE_COOD[2];
            texturesNew[4] = 1 - TEXTURE_COOD[4];
            texturesNew[6] = 1 - TEXTURE_COOD[6];
        } else if (mRotate == 3) { //页面旋转270度
            // Each pair (s,t) becomes (1-t, s), the reverse of the 90 degree case.
            texturesNew[1] = TEXTURE_COOD[0];
            texturesNew[3] = TEXTURE_COOD[2];
            texturesNew[5] = TEXTURE_COOD[4];
            texturesNew[7] = TEXTURE_COOD[6];

            texturesNew[0] = 1 - TEXTURE_COOD[1];
            texturesNew[2] = 1 - TEXTURE_COOD[3];
            texturesNew[4] = 1 - TEXTURE_COOD[5];
            texturesNew[6] = 1 - TEXTURE_COOD[7];
        }

        setVetextAttribPointer("aPosition", vetextNew);
        setVetextAttribPointer("aTextureCoord", texturesNew);

    }
}
