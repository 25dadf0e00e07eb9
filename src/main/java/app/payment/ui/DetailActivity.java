/*
 * Shows the bind request's bank name and card number in one text view, separated by a space, under
 * the bind-card title.
 */
package app.payment.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.wallet.base.framework.beans.PayContext;

import app.pay.model.BindCardRequest;
import pay.util.ResourceUtil;

/**
 * The card being bound as the server told of it (OpenDetailListener): its bank and number.
 */
public class DetailActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_detail"));
        initActionBar("ebpay_bind_card");
        BindCardRequest bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        // With no request or no card in PayContext, the text view keeps its layout text.
        if (bindRequest != null && bindRequest.bankCard != null) {
            ((TextView) findViewById(ResourceUtil.getViewId(this, "ebpay_detail_text")))
                    .setText(bindRequest.bankCard.bankName + " " + bindRequest.bankCard.cardNumber);
        }
    }
}
