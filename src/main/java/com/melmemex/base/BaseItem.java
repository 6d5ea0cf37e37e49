package com.melmemex.base;

import android.support.annotation.NonNull;

/**
 * Generic item pairing a type tag with a payload; equality looks only at type and item, never at
 * the extra data.
 */
public class BaseItem<TYPE, ITEM, DATA> {
    private TYPE mType = null; //must be assigned
    private ITEM mItem = null; //must be assigned
    private DATA mExtraData = null;

    public BaseItem(@NonNull TYPE type, @NonNull ITEM item) {
        mType = type;
        mItem = item;
    }

    public ITEM getItem() {

        return mItem;
    }

    public TYPE getType() {

        return mType;
    }

    public BaseItem addExtraData(DATA extraData) {
            mExtraData = extraData;
        return this;
    }

    public DATA getExtraData() {

        return mExtraData;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another BaseItem is compared; null and any other class are simply not equal.
        if (!(obj instanceof BaseItem)) {
            return false;
        }
        return mType.equals(((BaseItem)obj).mType) && mItem.equals(((BaseItem)obj).mItem);
    }

    @Override
    public int hashCode() {
        return 31 * mType.hashCode() + mItem.hashCode();
    }
}
