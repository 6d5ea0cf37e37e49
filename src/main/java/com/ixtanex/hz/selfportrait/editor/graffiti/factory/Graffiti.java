/*
 * Base type for a graffiti pack: it holds the pack's name, location, mode and parsed entry list,
 * and subclasses decide how config and images are loaded. The context constructor stores the
 * application context and path and then calls loadConfig. That means an overriding loadConfig runs
 * before any subclass field initializer or constructor body.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;

public abstract class Graffiti {
    /**
     * -1 means no config has been parsed; it stays so when loading fails or the subclass loads
     * nothing.
     */
    int mode = -1;

    Context context;
    String name;
    String path;
    JSONArray graffitiList;

    boolean tagNew = false;


    public Graffiti(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
        loadConfig();
    }

    /**
     * This constructor sets no context and does not run loadConfig.
     */
    public Graffiti(String path){
        this.path = path;
    }

    /**
     * Subclasses set this to true at the end of their constructor; a subclass that never does
     * reports not ready.
     */
    boolean ready = false;

    protected abstract void loadConfig();

    public final int getMode() {
        return mode;
    }

    public abstract Bitmap[] getGraffiti();


    public final boolean isTagNew(){
        return tagNew;
    }

    public abstract String getName();

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares the name with the other object's toString, so a pack equals both another pack
        // of the same name and the plain name String. An empty or null name never matches.
        return TextUtils.isEmpty(name) ? false : name.equals(o.toString());
    }



    public boolean isReady() {
        return ready;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return path + File.separator + GraffitiFactory.THUMB;
    }
}
