/*
 * Reads the status, headers and body from an HttpURLConnection that ClientRequest.execute has
 * already sent. Each getter asks the connection again, so nothing is cached here.
 */
package rest.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import rest.http.HttpHeaders;
import rest.http.HttpStatus;

/** The status, headers and body of an executed ClientRequest. */
public class ClientResponse {

    private final HttpURLConnection connection;

    ClientResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns a new HttpStatus on every call, built from the code the connection already holds.
     */
    public HttpStatus getStatusCode() throws IOException {
        return new HttpStatus(connection.getResponseCode());
    }

    public String getStatusText() throws IOException {
        return connection.getResponseMessage();
    }

    public HttpHeaders getHeaders() {
        // Returns a fresh copy on each call; changing it does not touch the connection.
        HttpHeaders headers = new HttpHeaders();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // the status line comes under a null name
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        return headers;
    }

    /** The body; for an error status the error body, or an empty stream. */
    public InputStream getBody() throws IOException {
        // HttpURLConnection's getInputStream fails for codes of 400 and above, so those codes read
        // the error stream instead. For example, a 503 returns its error text, and an error with
        // no body returns zero bytes.
        if (connection.getResponseCode() < 400) {
            return connection.getInputStream();
        }
        InputStream error = connection.getErrorStream();
        return error != null ? error : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Same disconnect as ClientRequest.close; call one of them once the body has been read.
     */
    public void close() {
        connection.disconnect();
    }
}
