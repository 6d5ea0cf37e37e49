package com.ixdenor.analytics.mobile.iwow;

/**
 * Keeps the remote config that was last given and applies it to the tracking state whenever an
 * activity comes to the front.
 */
class u_2 {
    private static final u_2 INSTANCE = new u_2();

    private RemoteConfig config = new RemoteConfig(null);

    static u_2 d() {
        return INSTANCE;
    }

    synchronized void a(String configString) {
        config = new RemoteConfig(configString);
        f();
    }

    synchronized void f() {
        ActivityMonitor.getInstance().apply(config);
    }
}
