/*
 * Implements ResponseExtractor by trying a list of MessageConverters in order and letting the
 * first one whose canRead accepts responseType read the body.
 */
package rest;

import java.io.IOException;
import java.util.List;

import rest.client.ClientResponse;
import rest.client.ResponseExtractor;
import rest.converter.MessageConverter;

/** Extracts a response body as responseType through the first converter that can read it. */
public class MessageConverterExtractor implements ResponseExtractor {

    private final Class responseType;

    private final List converters;

    public MessageConverterExtractor(Class responseType, List converters) {
        this.responseType = responseType;
        this.converters = converters;
    }

    public Object extractData(ClientResponse response) throws IOException {
        // Order decides: when a specific converter and a broader one both accept the type, the
        // earlier one wins. canRead gets a null media type, so the response's Content-Type plays
        // no part in the choice.
        for (Object each : converters) {
            MessageConverter converter = (MessageConverter) each;
            if (converter.canRead(responseType, null)) {
                return converter.read(responseType, response);
            }
        }
        // Reached when the list is empty or no converter accepts the type. A list entry that is
        // not a MessageConverter fails earlier, with ClassCastException.
        throw new IOException("no converter can read " + responseType);
    }
}
