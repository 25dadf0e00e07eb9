/*
 * Declares IOException, so a failure while reading the body passes through to the caller.
 */
package rest.client;

import java.io.IOException;

/** Turns a response into the object a request method returns. */
public interface ResponseExtractor {

    Object extractData(ClientResponse response) throws IOException;
}
