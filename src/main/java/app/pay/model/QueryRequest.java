/*
 * Queries a transaction's state by order number and bank number, producing a signed query string
 * through SignUtil.
 */
package app.pay.model;

import android.text.TextUtils;

import payment.sdk.core.base.beans.BaseRequest;
import payment.sdk.core.base.util.SignUtil;

import java.io.Serializable;

public class QueryRequest extends BaseRequest implements Serializable {

    public String orderNo;

    public String bankNo;

    /**
     * As a side effect, replaces a null bankNo with an empty string, then reports whether orderNo
     * is non-empty.
     */
    public boolean hasOrderNo() {
        if (bankNo == null) {
            bankNo = "";
        }
        return !TextUtils.isEmpty(orderNo);
    }

    /**
     * Appends order_no, name, bank_no and key in a fixed order and returns SignUtil.sign of the
     * whole string, not the string itself; a null orderNo is appended as the text null.
     */
    public String buildSignedQuery() {
        if (bankNo == null) {
            bankNo = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("order_no").append("=").append(orderNo).append("&");
        sb.append("name").append("=").append("get_easypay_trans_state_android").append("&");
        sb.append("bank_no").append("=").append(bankNo).append("&");
        sb.append("key").append("=").append("YOUR_SIGN_KEY");
        String sign = SignUtil.sign(sb.toString());
        return sign;
    }

    @Override
    public String getRequestKey() {
        init();
        return "key_request_pay_query";
    }
}
