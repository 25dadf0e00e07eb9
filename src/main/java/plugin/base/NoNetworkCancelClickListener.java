/*
 * Click listener that ignores the clicked view and only calls EventReporter.dismissDialog with the
 * delegate's host and the fixed id 11. The delegate is kept just to reach that host.
 */
package plugin.base;

import android.view.View;

import pay.util.EventReporter;

class NoNetworkCancelClickListener implements View.OnClickListener {

    final PluginDelegate delegate;

    NoNetworkCancelClickListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Reports 11, the no-network dialog id. No retry is started here.
        EventReporter.dismissDialog(delegate.host, 11);
    }
}
