/*
 * Wraps an opened HttpURLConnection and an optional body. execute copies the collected headers
 * onto the connection, streams the body, and waits for the status before handing the same
 * connection to a ClientResponse. Headers added after execute are never sent. close disconnects
 * the connection that the response also reads from.
 */
package rest.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import rest.http.HttpHeaders;

/** One request over an HttpURLConnection; the headers may be changed until execute(). */
public class ClientRequest {

    private final HttpURLConnection connection;

    private final byte[] body;

    private final HttpHeaders headers = new HttpHeaders();

    /** A null body sends none. */
    public ClientRequest(HttpURLConnection connection, byte[] body) {
        this.connection = connection;
        this.body = body;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public ClientResponse execute() throws IOException {
        // addRequestProperty keeps repeated values, so a header with two values is sent twice.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                connection.addRequestProperty(header.getKey(), value);
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Fixed-length mode sends a Content-Length of body.length instead of buffering the
            // whole body first.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        // Asking for the response code makes the exchange happen, so connection and write failures
        // surface here as IOException rather than later in the response getters.
        connection.getResponseCode();
        return new ClientResponse(connection);
    }

    /** Releases the connection, and with it the response. */
    public void close() {
        connection.disconnect();
    }
}
