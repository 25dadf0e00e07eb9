package plugin.base;

import android.view.View;

import pay.util.EventReporter;

class RetryClickListener implements View.OnClickListener {

    final PluginDelegate delegate;

    RetryClickListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Reports 11, the no-network dialog id. No retry is started here.
        EventReporter.dismissDialog(delegate.host, 11);
    }
}
