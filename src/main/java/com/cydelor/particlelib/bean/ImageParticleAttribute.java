/*
 * A holder whose defaults apply to any field the config leaves out: one sprite per point, sizes
 * from 16 to 32 pixels, and a scatter radius of 20.
 */
package com.cydelor.particlelib.bean;

/**
 * One kind of particle of an effect, as its config.json gives it: the sprite image, how many
 * sprites each touch point emits, their size range in pixels and how far (in pixels) they scatter
 * around the touch point.
 */
public class ImageParticleAttribute {
    private String imageName;
    /**
     * Fragment.touch emits this many sprites of this kind at each emission point.
     */
    private int countPerPoint = 1;
    private float minSize = 16;
    private float maxSize = 32;
    /**
     * Radius of the disc around the emission point in which the sprites land.
     */
    private float spread = 20;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getCountPerPoint() {
        return countPerPoint;
    }

    public float getMinSize() {
        return minSize;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public float getSpread() {
        return spread;
    }
}
