/*
 * Neither method declares IOException, so an implementation can only report failures through
 * unchecked exceptions.
 */
package rest.client;

/** Tells which responses are errors, and takes them instead of the response extractor. */
public interface ErrorHandler {

    boolean hasError(ClientResponse response);

    void handleError(ClientResponse response);
}
