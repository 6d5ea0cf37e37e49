/*
 * Holds only DrawPath, a mutable pair of a path and its paint, with public fields and no checks.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Paint;
import android.graphics.Path;

/** Drawing helpers of the sketch views. */
public class UmFunc {

    /** One stroke: its path and the paint it is drawn with. */
    public static class DrawPath {
        public Path path;
        public Paint paint;
    }
}
