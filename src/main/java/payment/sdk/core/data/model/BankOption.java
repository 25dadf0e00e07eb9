package payment.sdk.core.data.model;

/**
 * A bank offered for an order.
 */
public class BankOption extends PayOption {
}
