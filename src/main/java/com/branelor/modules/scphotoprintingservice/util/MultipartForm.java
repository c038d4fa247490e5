/*
 * Builds and sends a multipart/form-data POST over HttpURLConnection. The constructor opens the
 * connection and its output stream, addField and addFile write each part straight onto the wire,
 * and finish writes the closing boundary, reads the response and disconnects. Calls must follow
 * that order: parts can't be added after finish, and cancel drops the connection instead.
 */
package com.branelor.modules.scphotoprintingservice.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

/**
 * A multipart/form-data POST: fields and files are written as they are added, and finish() sends
 * the request and returns the response body.
 */
public class MultipartForm {

    private static final String LINE = "\r\n";

    private final String boundary = "----" + UUID.randomUUID();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartForm(String url, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Streams the body in chunks of the default size, so it is never buffered whole in memory
        // and its length need not be known ahead.
        connection.setChunkedStreamingMode(0);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so an unreachable host already fails here with an IOException.
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    public void addField(String name, String value) {
        try {
            // Each part is "--boundary", its headers, a blank line, the value and a line break. A
            // null value is sent as an empty field. Write errors become an unchecked
            // IllegalStateException.
            write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                    + "Content-Type: text/plain; charset=" + charset + LINE + LINE + (value != null ? value : "") + LINE);
        } catch (IOException e) {
            throw new IllegalStateException("The form can't be written", e);
        }
    }

    public void addFile(String name, File file) throws IOException {
        // The whole file is read before anything is written, so a file that can't be read throws
        // without leaving a half-written part in the body.
        byte[] content = Files.readAllBytes(file.toPath());
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"" + LINE + "Content-Type: application/octet-stream" + LINE + LINE);
        out.write(content);
        write(LINE);
    }

    /**
     * Drops the request unsent.
     */
    public void cancel() {
        connection.disconnect();
    }

    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE);
        out.close();
        int code = connection.getResponseCode();
        // Codes from 400 upward carry their body on the error stream, which can be null; the
        // result is then an empty string.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, ending the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return response.toString(charset);
    }
}
