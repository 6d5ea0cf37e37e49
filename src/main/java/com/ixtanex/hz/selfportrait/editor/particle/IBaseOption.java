/*
 * Declares lifecycle callbacks for a drawing surface: create, resize, draw frame, pause and
 * destroy.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

public interface IBaseOption {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void onPause();

    void onDestroy();
}
