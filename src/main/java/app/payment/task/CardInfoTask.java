/*
 * Posts the order parameters plus the bind request's typed card number, as card_no, to /card/info.
 * The answer is bound as a CardInfoResponse for the callback set on the request.
 */
package app.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.paysdk.beans.PayTaskParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

import app.net.BaseRequest;
import app.pay.model.BindCardRequest;
import app.pay.model.CardInfoResponse;

/**
 * Task 4: the server's answer on the typed card number: its bank, whether it is a credit card
 * (balance.type 1) and what it knows of the card's holder (detail.required).
 */
public class CardInfoTask extends BaseRequest {

    public CardInfoTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/card/info";
    }

    @Override
    public List buildRequestParams() {
        List<NameValuePair> params = PayTaskParams.ofOrder();
        // The bind request must already be in PayContext with its bankCard set; otherwise this
        // throws on the thread that calls execute, before anything is sent.
        BindCardRequest bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        params.add(new BasicNameValuePair("card_no", bindRequest.bankCard.cardNumber));
        return params;
    }

    public void execute() {
        sendRequest(CardInfoResponse.class);
    }
}
