/*
 * Callback base whose empty handlers for face, gesture, smile and sound events let subclasses
 * override only the events they need.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

/**
 * 功能: 检测事件监听接口
 */
public abstract class OnDetectListener {

    public void onDetectFace(Rect[] faces){}
    public void onDetectGesture(Rect[] gest){}
    public void onDetectSmile(Rect[] smile){}
    public void onDetectSound(float db, int time){}
}
