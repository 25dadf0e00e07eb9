/*
 * MessageConverter for String targets: it reads the bytes through ByteArrayConverter.readBytes and
 * decodes them.
 */
package rest.converter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import rest.client.ClientResponse;
import rest.http.MediaType;

/** Reads a body as a String, in UTF-8. */
public class StringConverter implements MessageConverter {

    public boolean canRead(Class clazz, MediaType mediaType) {
        return String.class.equals(clazz);
    }

    public List getSupportedMediaTypes() {
        return Arrays.asList(new MediaType("text", "plain", "UTF-8"), MediaType.ALL);
    }

    public Object read(Class clazz, ClientResponse response) throws IOException {
        // Always decodes as UTF-8, whatever charset the response declares. readBytes has already
        // closed the stream.
        return new String(ByteArrayConverter.readBytes(response.getBody()), "UTF-8");
    }
}
