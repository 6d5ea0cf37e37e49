package com.evvemex.facecam;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Notes the scheme and host ("https://host") of each connection the app opens, from start() until
 * stop(): every connection asks the default proxy selector for its route.
 */
public final class ConnectionLog extends ProxySelector {
    private final Set<String> opened = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final ProxySelector system = ProxySelector.getDefault();

    private ConnectionLog() {
    }

    public static ConnectionLog start() {
        ConnectionLog log = new ConnectionLog();
        ProxySelector.setDefault(log);
        return log;
    }

    /** Puts the system's selector back and returns what was opened. */
    public Set<String> stop() {
        ProxySelector.setDefault(system);
        return opened;
    }

    @Override
    public List<Proxy> select(URI uri) {
        opened.add(uri.getScheme() + "://" + uri.getHost());
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }
}
