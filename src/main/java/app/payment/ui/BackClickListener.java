/*
 * Back action for PageActivity: it hides the soft keyboard first, then runs the activity's own
 * back handling.
 */
package app.payment.ui;

import android.view.View;

import pay.util.EventReporter;

class BackClickListener implements View.OnClickListener {
    final PageActivity owner;

    BackClickListener(PageActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventReporter.hideInputMethod(owner);
        owner.onBackPressed();
    }
}
