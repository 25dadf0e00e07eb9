/*
 * Click handler that asks its CardSelectActivity owner to open BindCardActivity for a result,
 * tagged with request code 178.
 */
package app.payment.ui;

import android.view.View;

class BankCardClickListener implements View.OnClickListener {
    final CardSelectActivity owner;

    BankCardClickListener(CardSelectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.startPageForResult(BindCardActivity.class, 178);
    }
}
