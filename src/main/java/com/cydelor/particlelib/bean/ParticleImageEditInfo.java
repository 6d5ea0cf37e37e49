/*
 * A mutable entry of the effect list; particleConfig holds a path as text, and particleBean holds
 * the parsed config. They are set separately, so nothing here keeps them consistent.
 */
package com.cydelor.particlelib.bean;

/**
 * A particle effect as the editor lists it: its name, the path of its config and thumbnails, and
 * its parsed config.
 */
public class ParticleImageEditInfo {
    private String name;
    /**
     * Stored and returned as given; nothing in this class reads or parses it.
     */
    private String particleConfig;
    private String thumbnailPath;
    private String thumbnailLessNormalPath;
    private String thumbnailLessSelectedPath;
    /**
     * Null until setParticleBean is called; the getter returns it as is.
     */
    private ImageParticleBean particleBean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticleConfig() {
        return particleConfig;
    }

    public void setParticleConfig(String particleConfig) {
        this.particleConfig = particleConfig;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setThumbnailLessNormalPath(String thumbnailLessNormalPath) {
        this.thumbnailLessNormalPath = thumbnailLessNormalPath;
    }

    public void setThumbnailLessSelectedPath(String thumbnailLessSelectedPath) {
        this.thumbnailLessSelectedPath = thumbnailLessSelectedPath;
    }

    public ImageParticleBean getParticleBean() {
        return particleBean;
    }

    public void setParticleBean(ImageParticleBean particleBean) {
        this.particleBean = particleBean;
    }
}
