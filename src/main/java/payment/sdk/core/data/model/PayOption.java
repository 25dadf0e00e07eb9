/*
 * A server-offered option with its id and a public selected flag that isSelected reads.
 */
package payment.sdk.core.data.model;

import java.io.Serializable;

/**
 * A pay channel or bank that the server offers for an order, and whether it is chosen.
 */
public class PayOption implements Serializable {

    public String id;

    public boolean selected;

    public boolean isSelected() {
        return selected;
    }
}
