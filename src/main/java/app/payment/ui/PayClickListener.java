/*
 * Click handler that forwards every click to its CardSelectActivity owner's onPayClick, whichever
 * view was clicked.
 */
package app.payment.ui;

import android.view.View;

class PayClickListener implements View.OnClickListener {
    final CardSelectActivity owner;

    PayClickListener(CardSelectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.onPayClick();
    }
}
