/*
 * Replaces Robolectric's native asset listing on SDK 34 and up, so that each nested path is cut to
 * its first segment and duplicate folder names are dropped.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The test host's asset listing as Android's: Robolectric lists the files under an asset folder
 * with their paths ("pen_blue/brush.png"), Android the folder's own entries ("pen_blue"), which
 * is what the editor's tools list their bundled brushes, fonts and particles by.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        // A missing listing is passed through as null.
        if (all == null) {
            return null;
        }
        // The set keeps the first-seen order and drops repeats, so ["a/x.png", "a/y.png", "b.txt"]
        // becomes ["a", "b.txt"].
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : all) {
            names.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return names.toArray(new String[0]);
    }
}
