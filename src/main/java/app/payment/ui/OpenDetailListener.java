/*
 * Click handler bound to a BaseCardActivity, which serves both as the Context for the Intent and
 * as the host whose dialog is dismissed afterwards.
 */
package app.payment.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import pay.util.EventReporter;

class OpenDetailListener implements OnClickListener {

    final BaseCardActivity owner;

    OpenDetailListener(BaseCardActivity baseCardActivity) {
        this.owner = baseCardActivity;
    }

    @Override
    public void onClick(View v) {
        // Starts DetailActivity, then closes dialog 35 on the owner.
        owner.getActivity();
        Intent intent = new Intent(owner, DetailActivity.class);
        owner.startActivity(intent);
        EventReporter.dismissDialog(owner, 35);
    }
}
