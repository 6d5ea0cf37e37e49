package com.ixdenor.analytics.mobile.iwow;

import android.view.View;
import android.webkit.WebView;

import java.util.Map;

public abstract class MoatFactory {

    // Falls back to a no-op factory when the real one can't be created.
    public static MoatFactory create() {
        try {
            return new MoatFactoryImpl();
        } catch(Exception e) {
            MoatErrorReporter.report(e);
            return new Inert.Factory();
        }
    }

    public abstract NativeDisplayTracker createNativeDisplayTracker(View view, Map<String, String> adIds);

    public abstract WebAdTracker createWebAdTracker(WebView webview);

    public abstract <T> T createCustomTracker(MoatPlugin<T> plugin);
}
