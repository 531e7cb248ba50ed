/*
 * Sends GET or form-encoded POST requests with a ten-second connect and read timeout, and returns
 * the response body decoded as UTF-8. get and post both go through request, which uses POST only
 * when a parameter string is given. It writes that body before asking for the status, and
 * disconnects the connection on every outcome.
 */
package de.lantario.greenvpn.shuhang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DPHttp {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 10000;

    public static String get(String url) throws IOException {
        return request(url, null);
    }

    /**
     * params must already be form-encoded. An empty string still makes a POST with an empty body;
     * only null turns the call into a GET.
     */
    public static String post(String url, String params) throws IOException {
        return request(url, params);
    }

    // returns the body of a 2xx answer, "" for any other status; connection errors throw
    private static String request(String url, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        try {
            if (params != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division groups statuses by hundreds. 204 gives 2 and passes, while 301 or
            // 404 give 3 or 4 and return an empty string without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the early return and a thrown IOException.
            connection.disconnect();
        }
    }
}
