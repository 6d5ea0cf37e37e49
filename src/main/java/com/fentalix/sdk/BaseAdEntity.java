package com.fentalix.sdk;

/** An ad as the server describes it, turned into an AD for the listeners. */
public abstract class BaseAdEntity {
    public abstract AD convert();

    public abstract AdSource getAdSource();

    public abstract String getPackageName();
}
