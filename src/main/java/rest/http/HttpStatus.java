/*
 * Wraps an int status code without validating it, and derives the series from the hundreds digit.
 */
package rest.http;

/** An HTTP status code and the series (1xx..5xx) it belongs to. */
public final class HttpStatus {

    public enum Series {
        INFORMATIONAL, SUCCESSFUL, REDIRECTION, CLIENT_ERROR, SERVER_ERROR
    }

    private final int value;

    public HttpStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** A code outside 100..599 gives null. */
    public Series getSeries() {
        // Example: 503/100 - 1 = 4, which is SERVER_ERROR. 99 gives -1 and 600 gives 5, and both
        // return null.
        int index = value / 100 - 1;
        return index >= 0 && index < Series.values().length ? Series.values()[index] : null;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
