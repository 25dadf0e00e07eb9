/*
 * MessageConverter that accepts only byte[] as the target class and reads the whole response body
 * into an array.
 */
package rest.converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import rest.client.ClientResponse;
import rest.http.MediaType;

/** Reads a body as byte[]. */
public class ByteArrayConverter implements MessageConverter {

    public boolean canRead(Class clazz, MediaType mediaType) {
        // The media type argument is ignored; only the requested class decides.
        return byte[].class.equals(clazz);
    }

    public List getSupportedMediaTypes() {
        // The listed media types have no effect on canRead.
        return Arrays.asList(new MediaType("application", "octet-stream"), MediaType.ALL);
    }

    public Object read(Class clazz, ClientResponse response) throws IOException {
        return readBytes(response.getBody());
    }

    /**
     * Copies the stream in 4096-byte chunks until end of stream. The finally block closes the
     * stream even when a read throws. An empty body gives a zero-length array. StringConverter
     * uses this too.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
