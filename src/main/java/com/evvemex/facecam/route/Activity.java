/*
 * Read at runtime by Router through getAnnotation, which is why it keeps RUNTIME retention; it may
 * only sit on types.
 */
package com.evvemex.facecam.route;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The path by which Router opens the activity class that carries it, e.g. @Activity(path = "shop"). */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Activity {
    /**
     * The key Router looks up. If two classes use the same path, the later one wins.
     */
    String path();
}
