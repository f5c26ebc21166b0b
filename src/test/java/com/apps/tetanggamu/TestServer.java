package com.apps.tetanggamu;

import app.config.AppConfig;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;

import server.Server;

/** Starts the backend stand-in once per JVM on the port of the tetanggamu.server setting. */
public final class TestServer {
    private TestServer() {
    }

    public static void ensureRunning() throws IOException {
        if (System.getProperty("tetanggamu.server.running") != null) {
            return;
        }
        Server.start(URI.create(AppConfig.baseUrl).getPort(), Paths.get("stubs/server/data.json"));
        System.setProperty("tetanggamu.server.running", "true");
    }
}
