/*
 * Event message carrying one flag that says whether the data list is empty.
 */
package com.melmemex.gallery.messageevent;

public class EnsureDataValideEvent {
    public boolean mIsDataListEmpty = false;
    public EnsureDataValideEvent(boolean state) {
        this.mIsDataListEmpty = state;
    }
}
