/*
 * Shared base for the SDK's size tables. It holds the screen's sides, density and the scale from
 * the 720 by 1280 portrait design to the screen, and it sorts the screen into an aspect-ratio
 * class. A subclass fills either sizes or sizeValues and sets scale, then calls the scale steps on
 * each slot, which overwrite the design value with screen pixels. Every named scale step ends in
 * scaleDimensionAt, so text and dimensions use the same factor.
 */
package com.elderix.sdk.layout;

/**
 * What the SDK's size tables share: the screen's sides and density, its aspect-ratio class, the
 * scale from the design size to the screen, and the table of sizes that the scale steps convert
 * in place (a subclass fills either sizes or sizeValues).
 */
public abstract class LayoutBase {

    /** The screen's long side over its short side, in the classes the size tables are tuned for. */
    public enum AspectRatio {
        RATIO_15,
        RATIO_16,
        RATIO_167,
        RATIO_178
    }

    /**
     * density starts at 1 and scale at 1.0, so sizes stay unchanged until a subclass sets real
     * values.
     */
    protected float density = 1f;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Fallbacks for width and height when screenWidth or screenHeight is still 0.
     */
    protected int longSide;
    protected int shortSide;
    protected double scale = 1.0;
    /**
     * The class used when detectAspectRatio has not run.
     */
    protected AspectRatio aspectRatio = AspectRatio.RATIO_178;
    protected boolean sdkInfo;
    protected String deviceKey;
    /**
     * The scale steps use sizes when it is set and otherwise sizeValues.
     */
    protected int[] sizes;
    protected int[] sizeValues;

    public int getScreenWidth() {
        // A width of 0 falls back to the short side, giving portrait orientation.
        return screenWidth > 0 ? screenWidth : shortSide;
    }

    public int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : longSide;
    }

    public int screenWidth() {
        return getScreenWidth();
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    /** The portrait screen the design sizes are written for. */
    public int getDesignWidth() {
        // The design canvas is 720 by 1280, portrait.
        return 720;
    }

    public int getDesignHeight() {
        return 1280;
    }

    public float getDensity() {
        return density;
    }

    public double getScale() {
        return scale;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /** Sorts the screen into its aspect-ratio class: 16:9 and longer, 5:3, 16:10, else 3:2. */
    protected void detectAspectRatio(int longSide, int shortSide) {
        // A short side of 0 is treated as 16:9, so it ends in RATIO_178.
        double ratio = shortSide > 0 ? (double) longSide / shortSide : 16.0 / 9.0;
        // For example, 2340/1080 ≈ 2.17 gives RATIO_178, 1024/600 ≈ 1.71 gives RATIO_167, 1280/800
        // = 1.6 gives RATIO_16, and 960/640 = 1.5 gives RATIO_15.
        if (ratio >= 1.74) {
            aspectRatio = AspectRatio.RATIO_178;
        } else if (ratio >= 1.64) {
            aspectRatio = AspectRatio.RATIO_167;
        } else if (ratio >= 1.58) {
            aspectRatio = AspectRatio.RATIO_16;
        } else {
            aspectRatio = AspectRatio.RATIO_15;
        }
    }

    /**
     * Like updateAspectRatio, only sets the ratio class; the side fields are not stored here.
     */
    protected void applyScreenSize(int longSide, int shortSide) {
        detectAspectRatio(longSide, shortSide);
    }

    protected void updateAspectRatio(int longSide, int shortSide) {
        detectAspectRatio(longSide, shortSide);
    }

    private int[] table() {
        return sizes != null ? sizes : sizeValues;
    }

    /** Turns the design size in the slot into screen pixels. */
    protected void scaleDimensionAt(int index) {
        int[] table = table();
        // Overwrites the slot, so scaling a slot twice applies the factor twice; at scale 1.5, 48
        // becomes 72 and 33 becomes 49.5, rounded to 50.
        table[index] = (int) Math.round(table[index] * scale);
    }

    /** Turns the design text size in the slot into the screen's text size. */
    protected void scaleTextAt(int index) {
        // Text sizes use the same factor as dimensions.
        scaleDimensionAt(index);
    }

    protected void scaleTextSizeAt(int index) {
        scaleTextAt(index);
    }

    protected void scaleSizeAt(int index) {
        scaleDimensionAt(index);
    }

    protected void scaleFontSizeAt(int index) {
        scaleTextAt(index);
    }
}
