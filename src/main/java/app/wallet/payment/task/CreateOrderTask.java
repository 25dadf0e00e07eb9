/*
 * Network task that posts to the base URL plus "/pay/order/create". buildRequestParams starts from
 * PayTaskParams' order parameters, adds fields of the stored PayRequest, then appends any token
 * entries; execute sends the request.
 */
package app.wallet.payment.task;

import android.content.Context;

import com.pay.base.core.WalletContext;
import com.wallet.app.net.PaymentApi;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.paysdk.beans.PayTaskParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;
import java.util.Map;

import app.net.BaseRequest;
import app.pay.model.CalcPaymentHolder;
import app.pay.model.PayRequest;

/**
 * Creates the order on the server, with the payer's sign-in token when the host gave one; the
 * answer is the order's pay information.
 */
public class CreateOrderTask extends BaseRequest {

    public CreateOrderTask(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return WalletContext.getInstance(context).getBaseUrl() + "/pay/order/create";
    }

    @Override
    public List buildRequestParams() {
        List<NameValuePair> params = PayTaskParams.ofOrder();
        // Needs the PayRequest stored under "key_pay_request" before the task runs.
        PayRequest payRequest = (PayRequest) PayContext.getInstance().get("key_pay_request");
        params.add(new BasicNameValuePair("goods_name", payRequest.goodsName));
        params.add(new BasicNameValuePair("pay_type", payRequest.getPayType()));
        Map<String, String> userToken = PaymentApi.getInstance().getUserToken();
        // Without a token the order goes out with only the base and order parameters; with one,
        // each map entry becomes a parameter of the same name, for example "tokenValue".
        if (userToken != null) {
            for (Map.Entry<String, String> entry : userToken.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return params;
    }

    public void execute() {
        // The answer is read as a CalcPaymentHolder.
        sendRequest(CalcPaymentHolder.class);
    }
}
