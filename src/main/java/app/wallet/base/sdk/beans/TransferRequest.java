/*
 * A request bean that carries a transfer's type and receiver type on top of BaseRequest.
 */
package app.wallet.base.sdk.beans;

import payment.sdk.core.base.beans.BaseRequest;

/**
 * A transfer to another payer: 1 to a bank card, 2 to a wallet; receiverType "3" is a payee
 * without a pass id.
 */
public class TransferRequest extends BaseRequest {

    public int transferType;

    public String receiverType;

    @Override
    public String getRequestKey() {
        // A fixed key for this kind of request; every TransferRequest returns the same one.
        return "request_id_transfer";
    }
}
