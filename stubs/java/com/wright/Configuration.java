/*
 * Small replacement for the outside com.wright library (not the real one): it holds the Facebook
 * placement id that the app's native Facebook adapter loads with; the host sets it, and it is empty
 * until then.
 */
package com.wright;

public final class Configuration {
    public static String outsideId = "";

    private Configuration() {
    }
}
