/*
 * Applies a successful price to the owning PwdPayActivity: it stores the plan and the discount,
 * refills the pay request and refreshes the sheet.
 */
package app.payment.ui;

import app.pay.model.PayRequest;

/**
 * The price of the pay sheet's first choice.
 */
class CalcResultListener implements PwdPayActivity.PayResultListener {
    final PwdPayActivity owner;

    CalcResultListener(PwdPayActivity owner) {
        this.owner = owner;
    }

    /** The first price: the sheet shows it. */
    @Override
    public void onPayResult(int code, PayRequest.PaymentPlan priceInfo, String discountId, String discountText) {
        // Any code other than 0 is ignored, and the earlier price stays.
        if (code == 0) {
            owner.payPrice = priceInfo;
            owner.payment.discountId = discountId;
            owner.payment.discountText = discountText;
            owner.fillPayRequest();
            owner.updatePayInfo();
        }
    }
}
