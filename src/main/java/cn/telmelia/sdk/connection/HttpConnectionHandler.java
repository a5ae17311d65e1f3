/*
 * Provides three HTTP calls that share open, which sets the same timeouts on each connection.
 * postRequest and getRequest read the whole body as UTF-8 text through readString, and readString
 * always disconnects the connection. download instead returns the live body stream, so it leaves
 * the connection open. In each call, any IOException is logged and turned into a response with no
 * body and code -1.
 */
package cn.telmelia.sdk.connection;

import cn.telmelia.sdk.logs.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls. A request that fails before a response arrives gives a response with code -1
 * and no body, so callers can read every result the same way.
 */
public class HttpConnectionHandler {
    /**
     * Applied to both connect and read, so a slow server can hold one call for 15 s to connect
     * plus up to 15 s per blocking read.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final int NO_RESPONSE = -1;

    public static Response<String> postRequest(String body, String url) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The output stream is closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return readString(connection);
        } catch (IOException e) {
            Logger.e("post request failed, url=" + url + ", error=" + e);
            return new Response<>(null, NO_RESPONSE);
        }
    }

    public static Response<String> getRequest(String url) {
        try {
            return readString(open(url));
        } catch (IOException e) {
            Logger.e("get request failed, url=" + url + ", error=" + e);
            return new Response<>(null, NO_RESPONSE);
        }
    }

    /**
     * The body is left open for the caller to read and close.
     */
    public static Response<InputStream> download(String url) {
        try {
            HttpURLConnection connection = open(url);
            int code = connection.getResponseCode();
            // Codes below 400 carry the body stream; a 404 gives a null body with the code 404
            // kept.
            Response<InputStream> response = new Response<>(code < 400 ? connection.getInputStream() : null, code);
            // getContentLength is -1 when the server sends no length.
            response.setContentLength(connection.getContentLength());
            response.setContentType(connection.getContentType());
            return response;
        } catch (IOException e) {
            Logger.e("download failed, url=" + url + ", error=" + e);
            return new Response<>(null, NO_RESPONSE);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    private static Response<String> readString(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            // Error bodies come from getErrorStream, which can be null; the body then stays null
            // while the real code is kept.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = null;
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                    // The bytes are collected first and decoded once, so a multi-byte character
                    // split across two 8192-byte reads still decodes intact.
                    body = bytes.toString(StandardCharsets.UTF_8.name());
                }
            }
            Response<String> response = new Response<>(body, code);
            response.setContentLength(connection.getContentLength());
            response.setContentType(connection.getContentType());
            return response;
        } finally {
            // Runs even when reading throws; the exception then reaches the caller, which turns it
            // into code -1.
            connection.disconnect();
        }
    }
}
