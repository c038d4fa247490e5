/*
 * Stand-in server for the servers the app talks to, which can't be had here: the Dropbox API
 * endpoints that DropboxHelper calls, the photo-printing order server and the billing server (a
 * billing stand-in: it answers unpaid unless a test's own call sets it to pay). It does their work
 * on files under one folder. HTTPS with a self-signed certificate for localhost,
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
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
    private final AtomicInteger orders = new AtomicInteger();
    private volatile boolean paying;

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
        server.createContext("/processPhotoPrintingService.ashx", handler(new Handler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                billing(exchange);
            }
        }));
        server.createContext("/processPPSOrder.ashx", handler(new Handler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                order(exchange);
            }
        }));
        server.start();
    }

    /**
     * The billing stand-in answers unpaid unless a test's own call has set it to pay.
     */
    public void setPaying(boolean paying) {
        this.paying = paying;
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
        // Metadata here carries only name, path_display, path_lower and size, unlike Dropbox's
        // file metadata, which also gives fields such as id, rev and the modified times.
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
        // Upload ignores the mode argument and always overwrites an existing file, unlike Dropbox,
        // whose default add mode answers with a conflict for a different file at that path.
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
            // The temporary link never expires and is served by /content without a token, unlike
            // Dropbox's temporary links, which expire after four hours.
            send(exchange, 200, "{\"metadata\":" + metadata(path, file) + ",\"link\":" + quote(contentUrl(path)) + "}");
        } else if (endpoint.equals("/2/sharing/create_shared_link_with_settings")) {
            // Each call makes a new link that replaces the stored one, and the settings are
            // ignored, unlike Dropbox, which answers 409 shared_link_already_exists when the path
            // already has a link.
            String url = contentUrl(path) + "?shared=" + UUID.randomUUID();
            sharedLinks.put(path.toLowerCase(), url);
            send(exchange, 200, "{\"url\":" + quote(url) + ",\"path_lower\":" + quote(path.toLowerCase()) + "}");
        } else if (endpoint.equals("/2/sharing/list_shared_links")) {
            String url = sharedLinks.get(path.toLowerCase());
            // At most one link is listed, the last one made for the path, and has_more is always
            // false.
            send(exchange, 200, "{\"links\":[" + (url != null ? "{\"url\":" + quote(url) + "}" : "") + "],\"has_more\":false}");
        } else {
            send(exchange, 404, "unknown endpoint " + endpoint);
        }
    }

    /**
     * The billing server: charges the card of a form-encoded payment request, answering with the
     * charge made from the posted form.
     */
    private void billing(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        if (!paying) {
            send(exchange, 200, "{\"success\":\"ERROR\",\"error\":\"The card was declined: this billing server takes no payments\"}");
            return;
        }
        for (String field : new String[]{"cardNumber", "firstName", "lastName", "price"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                send(exchange, 200, "{\"success\":\"ERROR\",\"error\":" + quote("Missing field: " + field) + "}");
                return;
            }
        }
        send(exchange, 200, "{\"success\":\"OK\",\"chargeResponse\":{\"transaction_id\":" + quote(UUID.randomUUID().toString())
                + ",\"user_first_name\":" + quote(form.get("firstName")) + ",\"user_last_name\":" + quote(form.get("lastName"))
                + ",\"amount\":" + Double.parseDouble(form.get("price")) + "}}");
    }

    /**
     * The order server: stores the fields (fields.txt, one "name: value" block each) and the files
     * of a multipart order under orders/N.
     */
    private void order(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(type);
        if (!boundary.find()) {
            send(exchange, 200, "{\"success\":\"ERROR\",\"error\":\"Not a multipart form\"}");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(2)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                files.put(new File(fileName.group(1)).getName(), content);
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        for (String field : new String[]{"publisherId", "appId", "name", "email", "number", "address", "message", "chargeData"}) {
            if (fields.get(field) == null || fields.get(field).trim().isEmpty()) {
                send(exchange, 200, "{\"success\":\"ERROR\",\"error\":" + quote("Missing field: " + field) + "}");
                return;
            }
        }
        File order = new File(folder, "orders/" + orders.incrementAndGet());
        order.mkdirs();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append(": ").append(field.getValue()).append("\n");
        }
        Files.write(new File(order, "fields.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(order, file.getKey()).toPath(), file.getValue());
        }
        send(exchange, 200, "{\"success\":\"OK\"}");
    }

    private String contentUrl(String path) {
        return "https://localhost:" + port() + "/content" + path;
    }
}
