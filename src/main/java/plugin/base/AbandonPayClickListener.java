package plugin.base;

import android.view.View;

import app.wallet.base.core.BaseActivity;
import pay.util.EventReporter;

class AbandonPayClickListener implements View.OnClickListener {

    final PluginDelegate delegate;

    AbandonPayClickListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Same event 4 as the cancel button. Only this button goes on to call
        // BaseActivity.finishAll.
        EventReporter.dismissDialog(delegate.host, 4);
        BaseActivity.finishAll();
    }

}
