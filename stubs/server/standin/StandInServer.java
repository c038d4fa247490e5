/*
 * Stand-in server for the servers the app talks to, which can't be had here: the Dropbox API
 * endpoints that DropboxHelper calls, the photo-printing order server and the billing server. It
 * does their work on files under one folder. HTTPS with a self-signed certificate for localhost,
 * from the keystore named by the standin.keystore setting (the build makes it).
 *
 * Start: java -Dstandin.keystore=target/stand-in.p12 stubs/server/standin/StandInServer.java [port] [folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final File folder;
    private final File dropbox;
    private final Map<String, String> sharedLinks = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File folder = new File(args.length > 1 ? args[1] : "stand-in-data");
        StandInServer server = new StandInServer(port, folder);
        System.out.println("Stand-in server on https://localhost:" + server.port() + ", files in " + folder);
    }

    public StandInServer(int port, File folder) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stand-in.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        this.folder = folder;
        dropbox = new File(folder, "dropbox");
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/2/", handler(new Handler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dropboxApi(exchange);
            }
        }));
        server.createContext("/content/", handler(new Handler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = dropboxFile(exchange.getRequestURI().getPath().substring("/content".length()));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found");
                }
            }
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File folder() {
        return folder;
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static HttpHandler handler(final Handler handler) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handler.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * The string value of a key of a flat JSON object.
     */
    static String jsonString(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private File dropboxFile(String path) {
        File file = new File(dropbox, path);
        if (!file.toPath().normalize().startsWith(dropbox.toPath().normalize())) {
            throw new IllegalArgumentException("path outside the folder: " + path);
        }
        return file;
    }

    private static String notFound(String path) {
        return "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}},"
                + "\"path\":" + quote(path) + "}";
    }

    private static String metadata(String path, File file) {
        return "{\"name\":" + quote(file.getName()) + ",\"path_display\":" + quote(path)
                + ",\"path_lower\":" + quote(path.toLowerCase()) + ",\"size\":" + file.length() + "}";
    }

    /**
     * The Dropbox API v2 endpoints: upload, download, delete_v2, get_temporary_link,
     * create_shared_link_with_settings and list_shared_links. A missing path answers 409.
     */
    private void dropboxApi(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            send(exchange, 401, "{\"error_summary\":\"invalid_access_token/\"}");
            return;
        }
        String endpoint = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        String argument = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String path = jsonString(argument != null ? argument : new String(body, StandardCharsets.UTF_8), "path");
        if (path == null) {
            send(exchange, 400, "Error in call to API function: missing path");
            return;
        }
        File file = dropboxFile(path);
        if (endpoint.equals("/2/files/upload")) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            send(exchange, 200, metadata(path, file));
        } else if (!file.isFile()) {
            send(exchange, 409, notFound(path));
        } else if (endpoint.equals("/2/files/download")) {
            exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(path, file));
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (endpoint.equals("/2/files/delete_v2")) {
            String metadata = metadata(path, file);
            Files.delete(file.toPath());
            sharedLinks.remove(path.toLowerCase());
            send(exchange, 200, "{\"metadata\":" + metadata + "}");
        } else if (endpoint.equals("/2/files/get_temporary_link")) {
            send(exchange, 200, "{\"metadata\":" + metadata(path, file) + ",\"link\":" + quote(contentUrl(path)) + "}");
        } else if (endpoint.equals("/2/sharing/create_shared_link_with_settings")) {
            String url = contentUrl(path) + "?shared=" + UUID.randomUUID();
            sharedLinks.put(path.toLowerCase(), url);
            send(exchange, 200, "{\"url\":" + quote(url) + ",\"path_lower\":" + quote(path.toLowerCase()) + "}");
        } else if (endpoint.equals("/2/sharing/list_shared_links")) {
            String url = sharedLinks.get(path.toLowerCase());
            send(exchange, 200, "{\"links\":[" + (url != null ? "{\"url\":" + quote(url) + "}" : "") + "],\"has_more\":false}");
        } else {
            send(exchange, 404, "unknown endpoint " + endpoint);
        }
    }

    private String contentUrl(String path) {
        return "https://localhost:" + port() + "/content" + path;
    }
}
