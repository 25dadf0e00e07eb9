package plugin.base;

import android.view.View;

import pay.wallet.app.PayController;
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
        // PayController.finishAll.
        EventReporter.report(delegate.host, 4);
        PayController.finishAll();
    }

}
