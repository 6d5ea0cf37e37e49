/*
 * Read-only holder of a parsed effect config; pointDistance is 12 pixels unless set otherwise.
 */
package com.cydelor.particlelib.bean;

import java.util.List;

/**
 * A particle effect's config.json: its kinds of particles, and the distance in pixels a finger
 * must move before the next emission point.
 */
public class ImageParticleBean {
    /**
     * When null, Fragment creates no sprite lists and a stroke shows nothing.
     */
    private List<ImageParticleAttribute> particleAttribute;
    private float pointDistance = 12;

    public List<ImageParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }

    public float getPointDistance() {
        return pointDistance;
    }
}
