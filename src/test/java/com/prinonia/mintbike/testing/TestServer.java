package com.prinonia.mintbike.testing;

import java.net.URI;

import standin.server.BikeServer;

/** One server stand-in per JVM for the tests, on a free port; mintbike.server points Url at it. */
public final class TestServer {
    private static BikeServer server;

    private TestServer() {
    }

    /**
     * Call before Url is loaded. Robolectric loads this class once per sandbox, so a later sandbox
     * finds the running server through the property and attaches to it.
     */
    public static synchronized BikeServer ensure() {
        if (server == null) {
            String url = System.getProperty("mintbike.server");
            server = url != null ? BikeServer.attach(URI.create(url).getPort()) : BikeServer.start(0);
            System.setProperty("mintbike.server", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }
}
