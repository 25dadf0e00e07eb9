/*
 * Immutable type/subtype/charset triple, with a toString in header form and a sort that orders
 * types by how specific they are.
 */
package rest.http;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A media type such as text/plain, with an optional charset. */
public class MediaType {

    public static final MediaType ALL = new MediaType("*", "*");

    private final String type;

    private final String subtype;

    private final String charSet;

    public MediaType(String type, String subtype) {
        this(type, subtype, null);
    }

    public MediaType(String type, String subtype, String charSet) {
        this.type = type;
        this.subtype = subtype;
        this.charSet = charSet;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getCharSet() {
        return charSet;
    }

    /** Sorts the most specific types first: wildcards go last. */
    public static void sort(List<MediaType> mediaTypes) {
        // Collections.sort is stable, so types with equal scores keep their relative order.
        Collections.sort(mediaTypes, new Comparator<MediaType>() {
            public int compare(MediaType a, MediaType b) {
                return a.wildcards() - b.wildcards();
            }
        });
    }

    private int wildcards() {
        return ("*".equals(type) ? 2 : 0) + ("*".equals(subtype) ? 1 : 0);
    }

    @Override
    public String toString() {
        // Example: new MediaType("text", "plain", "UTF-8") prints text/plain;charset=UTF-8, and
        // without a charset it prints just text/plain.
        return type + "/" + subtype + (charSet != null ? ";charset=" + charSet : "");
    }
}
