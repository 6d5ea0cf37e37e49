/*
 * Builds the effect list once, in the constructor, and keeps the style number and the erase flag
 * alongside it.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-key beauty style: levels 1 to 5 soften, whiten, brighten the eyes and lift dark circles,
 * each level stronger than the one before; any other level is no effect.
 */
public class StyleInfo {

    public final List<FeatureInfo> mFeaturelist = new ArrayList<FeatureInfo>();
    public final int mStyle;
    public final boolean mEraseOldStyle;

    public StyleInfo(int style, boolean eraseOldStyle) {
        mStyle = style;
        mEraseOldStyle = eraseOldStyle;
        // For example, style 3 gives soften 60, whiten 45, eye shine 30 and dark circles 30; style
        // 5 gives 100, 75, 50 and 50, so no value goes past 100.
        if (style >= 1 && style <= 5) {
            mFeaturelist.add(new FeatureInfo(3, 20 * style));
            mFeaturelist.add(new FeatureInfo(2, 15 * style));
            mFeaturelist.add(new FeatureInfo(9, 10 * style));
            mFeaturelist.add(new FeatureInfo(8, 10 * style));
        }
    }
}
