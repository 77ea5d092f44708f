/*
 * Makes blocking HTTP calls through HttpURLConnection. open gives a connection with equal connect
 * and read timeouts, readBody drains a response into a UTF-8 string, send posts a form body, and
 * getResponse fetches the body of a GET. Each public call disconnects its connection in a finally
 * block, so the connection is let go whether the exchange returns or throws.
 */
package com.quavaza.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the maker's web services.
 */
public class PostbackSender {

    /**
     * In milliseconds, and used for both the connect timeout and the read timeout, so a server
     * that stops answering makes the call throw after about 10 s at that stage.
     */
    private static final int TIMEOUT = 10000;

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException when the status is an error, so a failed answer
        // reaches the caller as an exception and not as a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Posts params, already in query-string form, as a form body to url and reads the answer.
     */
    public static void send(String url, String params) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes("UTF-8"));
            }
            // The answer is read and then dropped; reading it completes the exchange and lets an
            // error status throw out of send.
            readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The body of a GET of url, or null on any failure or an answer other than 200.
     */
    public static String getResponse(String url) {
        // Stays null if open throws, so the finally block disconnects only a connection that was
        // really made.
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? readBody(connection) : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
