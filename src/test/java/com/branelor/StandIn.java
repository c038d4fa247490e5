/*
 * Starts a StandInServer in this process and redirects the app's server host and Dropbox API and
 * content URLs to it, so tests reach it instead of the network.
 */
package com.branelor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free port, and points the app's server settings at it.
 */
public class StandIn {

    @SuppressWarnings("unchecked")
    public static StandInServer start() throws Exception {
        File folder = Files.createTempDirectory("stand-in").toFile();
        // Port 0 lets the server pick a free port, read back through server.port(); the temporary
        // folder is its file store.
        StandInServer server = new StandInServer(0, folder);
        // AppConfig's private settings map is changed in place through reflection; the values are
        // not restored afterwards.
        Field field = AppConfig.class.getDeclaredField("settings");
        field.setAccessible(true);
        Map<String, String> settings = (Map<String, String>) field.get(App.settings);
        String host = "localhost:" + server.port();
        settings.put("serverHost", host);
        settings.put("dropboxApiUrl", "https://" + host);
        settings.put("dropboxContentUrl", "https://" + host);
        return server;
    }
}
