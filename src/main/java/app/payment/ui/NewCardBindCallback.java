/*
 * Reaches the pay activity through the owner's activity field and calls BindPayFlow.startBindCard
 * with its context, the Intent it was started with, and false. A failed password check does
 * nothing.
 */
package app.payment.ui;

import pay.flow.BindPayFlow;
import pay.flow.PayManager;

/**
 * Binds a new card from the pay sheet once the password was checked.
 */
class NewCardBindCallback implements PayManager.PayCallback {
    final PayMethodSelectListener owner;

    NewCardBindCallback(PayMethodSelectListener owner) {
        this.owner = owner;
    }

    /** The password is right: the new card is bound. */
    @Override
    public void onSuccess(String result) {
        BindPayFlow.getInstance().startBindCard(owner.activity.context, owner.activity.getIntent(), false);
    }

    @Override
    public void onFailed(int errorCode, String msg) {
    }
}
