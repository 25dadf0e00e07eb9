/*
 * Ordered map from header name to its values. Insertion order is kept, so ClientRequest copies
 * headers onto the connection in the order they were put.
 */
package rest.http;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** Request or response headers: each name with its values. */
public class HttpHeaders extends LinkedHashMap<String, List<String>> {

    public void setAccept(List<MediaType> mediaTypes) {
        put("Accept", Collections.singletonList(TextUtils.join(", ", mediaTypes)));
    }
}
