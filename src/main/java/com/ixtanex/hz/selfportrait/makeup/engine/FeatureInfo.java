/*
 * A plain mutable record: all fields are public, and the setters only assign, with no check of
 * range or mode. setSkinColor sets skinColorR and skinColorG together, and no blue part is kept.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

/**
 * One face effect for the makeup engine: its mode (2 whiten, 3 soften, 4 slim face, 5 big eyes,
 * 6 skin colour, 7 eye bags, 8 dark circles, 9 eye shine, 10 teeth, 11 freckles, 12 nose wings)
 * and its strength 0..100.
 */
public class FeatureInfo {

    public int mode;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    public int intensity = 0;
    public int skinFoundationType = 0;
    public int skinColorR = 0;
    public int skinColorG = 0;

    public FeatureInfo(int mode) {
        this.mode = mode;
    }

    public FeatureInfo(int mode, int intensity) {
        this.mode = mode;
        this.intensity = intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int GetIntensity() {
        return intensity;
    }

    public void SetSkinFoundationType(int type) {
        skinFoundationType = type;
    }

    public void setSkinColor(int r, int g) {
        skinColorR = r;
        skinColorG = g;
    }
}
