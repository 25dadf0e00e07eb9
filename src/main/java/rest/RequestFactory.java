/*
 * Builds a ClientRequest for a URI. It form-encodes the name/value params, adds them to the URL's
 * query for GET or keeps them as the body for POST, and opens and configures an HttpURLConnection.
 * Nothing is sent here: the caller still has to execute the returned request.
 */
package rest;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import rest.client.ClientRequest;
import rest.http.HttpMethod;

/**
 * Opens requests over HttpURLConnection: the params (NameValuePairs, may be null) go in the query
 * of a GET and form-encoded in the body of a POST, both in the given charset.
 */
class RequestFactory {

    private static final int TIMEOUT_MILLIS = 30000;

    private final String userAgent;

    /**
     * Only the user agent is kept; the uri and context arguments are not stored.
     */
    RequestFactory(URI uri, Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    ClientRequest createRequest(URI uri, HttpMethod method, List params, String charset) throws IOException {
        String form = encode(params, charset);
        String url = uri.toString();
        if (method == HttpMethod.GET && form.length() > 0) {
            url += (uri.getRawQuery() == null ? "?" : "&") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        // The same 30-second limit applies both to connecting and to reading.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (method == HttpMethod.POST) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // The body bytes use the same charset the form was encoded in and that Content-Type
            // names.
            return new ClientRequest(connection, form.getBytes(charset));
        }
        return new ClientRequest(connection, null);
    }

    /**
     * URL-encodes both names and values, and a null value becomes an empty one. Example: [(a, "x
     * y"), (b, null)] in UTF-8 gives a=x+y&b=. A null or empty list gives "".
     */
    private static String encode(List params, String charset) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Object each : params) {
                NameValuePair pair = (NameValuePair) each;
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), charset));
            }
        }
        return form.toString();
    }
}
