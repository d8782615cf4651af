/*
 * Fetches a URL's body as a UTF-8 string over HttpURLConnection, one connection per call. The
 * quotes.service property is read on every call, so changing it between calls redirects the next
 * request.
 */
package no.syrolin.goldwidget;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. The system property quotes.service, when set (e.g. http://127.0.0.1:8089), takes
 * the place of the quotes service's address in every URL.
 */
public class wget {
    private static final String QUOTES_SERVICE = "https://www.quotes-service.example";

    /**
     * The context is not kept.
     */
    public wget(Context context) {
    }

    /**
     * Returns the body as text; throws on a failed connection or an answer other than 200.
     */
    public String get(String url) throws IOException {
        String service = System.getProperty("quotes.service");
        if (service != null) {
            // Only the literal address text is replaced; URLs for other hosts pass through
            // unchanged.
            url = url.replace(QUOTES_SERVICE, service);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each wait, connecting and every read, is capped at ten seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getResponseCode sends the request and reads the status; only 200 passes, so other
            // 2xx codes throw too.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            // Decoded as UTF-8 whatever charset the answer names.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on the throw above alike.
            connection.disconnect();
        }
    }
}
