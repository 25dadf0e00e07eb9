/*
 * MessageConverterExtractor calls read only after canRead has returned true for the same class.
 */
package rest.converter;

import java.io.IOException;
import java.util.List;

import rest.client.ClientResponse;
import rest.http.MediaType;

/** Reads a response body as one type of object. */
public interface MessageConverter {

    /** A null mediaType means any. */
    boolean canRead(Class clazz, MediaType mediaType);

    List getSupportedMediaTypes();

    Object read(Class clazz, ClientResponse response) throws IOException;
}
