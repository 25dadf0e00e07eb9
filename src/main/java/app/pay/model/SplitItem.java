/*
 * A serializable label, code and currency entry; label and currency default to empty strings.
 */
package app.pay.model;

import java.io.Serializable;

public class SplitItem implements Serializable {

    public String label = "";

    public String code;

    public String currency = "";

}
