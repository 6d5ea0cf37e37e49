/*
 * Immutable bundle of picker options. Being Serializable, it can travel in an intent extra, and
 * ExtraItemData is Serializable for the same reason.
 */
package com.melmemex.gallery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The picker's settings, handed to the gallery under {@link Property#KEY_METADATA}.
 */
public class MetaData implements Serializable {
    /**
     * Stored as given, not copied, so later changes to the caller's list show here.
     */
    public final ArrayList<ExtraItemData> extraItems;
    /** One of Property.TYPE_GALLERY_OPTION_*. */
    public final int option;
    public final String defaultFolderName;
    public final int defaultFolderIndex;
    public final int rowNumber;

    public MetaData(ArrayList<ExtraItemData> extraItems, int option, String defaultFolderName,
                    int defaultFolderIndex, int rowNumber) {
        this.extraItems = extraItems;
        this.option = option;
        this.defaultFolderName = defaultFolderName;
        this.defaultFolderIndex = defaultFolderIndex;
        this.rowNumber = rowNumber;
    }
}
