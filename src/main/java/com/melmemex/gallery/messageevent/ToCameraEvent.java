/*
 * Has no fields, so the event type alone is the whole message.
 */
package com.melmemex.gallery.messageevent;

/**
 * 跳转Camera消息
 */

public class ToCameraEvent {
    public ToCameraEvent() {
    }
}
