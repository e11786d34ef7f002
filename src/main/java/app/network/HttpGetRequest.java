/*
 * Performs one HTTPS GET and returns its status code and body as a Crashlytics HttpResponse. The
 * query string is built from the parameter map and appended to the base URL. Headers added through
 * addHeader are applied before connecting, and the body is read in full as UTF-8. The stream and
 * connection are released in a finally block whether the request succeeds or throws.
 */
package app.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.network.HttpResponse;

public class HttpGetRequest {
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Builds the query string from a map of parameters.
     * Values will default to "" if null.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Entries follow the map's iteration order. An empty map yields an empty string, which
        // appendQuery treats as no query.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry<String, String> pair = iterator.next();

        // Only values are URL-encoded as UTF-8; keys are appended as given. For example, {q=a b}
        // gives q=a+b.
        query.append(pair.getKey())
             .append("=")
             .append(pair.getValue() != null ? URLEncoder.encode(pair.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            pair = iterator.next();
            query.append("&")
                 .append(pair.getKey())
                 .append("=")
                 .append(pair.getValue() != null ? URLEncoder.encode(pair.getValue(), "UTF-8") : "");
        }

        return query.toString();
    }

    /**
     * Appends the query string to the base URL, ensuring no duplicate "?" or "&".
     */
    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);
        if (query.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            // URL already has parameters
            return url + (url.endsWith("&") ? query : "&" + query);
        } else {
            return url + "?" + query;
        }
    }

    /**
     * Reads the input stream into a string.
     */
    private String readStream(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        // Reads 8192 chars at a time until the reader reports end of stream.
        char[] rawBuffer = new char[8192];
        StringBuilder buffer = new StringBuilder();
        int readSize;

        while ((readSize = reader.read(rawBuffer)) != -1) {
            buffer.append(rawBuffer, 0, readSize);
        }
        return buffer.toString();
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection connection = null;
        InputStream responseStream = null;
        int responseCode;
        String responseBody = null;
        try {
            String fullUrl = appendQuery(url, params);
            Logger.getLogger().i("GET Request URL: " + fullUrl);

            URL requestUrl = new URL(fullUrl);
            // The cast means only https URLs work; other schemes fail with ClassCastException.
            connection = (HttpsURLConnection) requestUrl.openConnection();
            // Connecting and reading each time out after 10000 ms, that is 10 seconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            // Apply request headers
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // Headers have to be set before this point, since URLConnection rejects request
            // properties once connected.
            connection.connect();

            // For a status of 400 or above, getInputStream throws, so the IOException propagates
            // and no HttpResponse is returned.
            responseCode = connection.getResponseCode();

            // Read response
            responseStream = connection.getInputStream();
            if (null != responseStream) {
                responseBody = readStream(responseStream);
            }
        } finally {
            // Closing the body stream and disconnecting run even when an exception is thrown, so a
            // failed request does not leave the connection open.
            if (responseStream != null) {
                responseStream.close();
            }
            if (null != connection) {
                connection.disconnect();
            }
        }
        // Reached only when no exception occurred, so responseCode has been assigned here.
        return new HttpResponse(responseCode, responseBody);
    }

    /**
     * A later call with the same key replaces the earlier value, because headers is a HashMap.
     */
    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);

        return this;
    }
}
