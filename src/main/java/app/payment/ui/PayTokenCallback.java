/*
 * Login callback that resumes payment once a pay token arrives. It reads the order string from the
 * pay request in PayContext, clears PayContext and finishes all BaseActivity instances. It then
 * calls PaymentApi.pay with listener.owner, the order and a token map.
 */
package app.payment.ui;

import java.util.HashMap;
import java.util.Map;

import app.pay.model.PayRequest;
import com.wallet.app.net.PaymentApi;
import account.login.LoginCallback;
import app.wallet.base.core.BaseActivity;
import com.wallet.base.framework.beans.PayContext;

class PayTokenCallback implements LoginCallback {
	final NavClickListener listener;

	PayTokenCallback(
			NavClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onError(int errcode, String err) {
	}

	@Override
	public void onResult(int payTokenType, String payToken) {
		PayRequest payRequest = (PayRequest) PayContext.getInstance().get(
				"key_pay_request");
		// The order is read before the clear, which empties the context holding the request.
		String order = payRequest.orderString;
		PayContext.getInstance().clear();
		BaseActivity.finishAll();
		Map<String, String> userToken = new HashMap<String, String>();
		// userType carries the token type as decimal text; for example 2 becomes "2".
		userToken.put("userType", payTokenType + "");
		userToken.put("tokenValue", payToken);
		PaymentApi.getInstance().pay(listener.owner, order,PaymentApi.getInstance().getPayCallback() ,userToken);

	}

}
