package payment.sdk.core.data.model;

/**
 * A pay channel offered for an order.
 */
public class ChannelOption extends PayOption {
}
