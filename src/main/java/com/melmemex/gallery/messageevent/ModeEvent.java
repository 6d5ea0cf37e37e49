/*
 * Event message with two flags fixed at construction: whether the gallery is in normal mode rather
 * than edit mode, and whether the edit list is empty.
 */
package com.melmemex.gallery.messageevent;

/**
 * description ：进入编辑模式消息
 */
public class ModeEvent {
    private boolean isNormalMode = false;
    private boolean isEditListEmpty = false;

    public ModeEvent(boolean isNormalMode, boolean isEmpty) {
        this.isNormalMode = isNormalMode;
        this.isEditListEmpty = isEmpty;
    }

    public boolean isNormalMode() {
        return isNormalMode;
    }

    public boolean isEmptyList(){
        return isEditListEmpty;
    }
}
