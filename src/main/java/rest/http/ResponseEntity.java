/*
 * Immutable holder for a response's body, headers and status; only the body has a getter.
 */
package rest.http;

/** A response's body (null when none was extracted), headers and status. */
public class ResponseEntity {

    private final Object body;

    private final HttpHeaders headers;

    private final HttpStatus statusCode;

    /**
     * For responses with no extracted body; getBody then returns null.
     */
    public ResponseEntity(HttpHeaders headers, HttpStatus statusCode) {
        this(null, headers, statusCode);
    }

    public ResponseEntity(Object body, HttpHeaders headers, HttpStatus statusCode) {
        this.body = body;
        this.headers = headers;
        this.statusCode = statusCode;
    }

    public Object getBody() {
        return body;
    }
}
