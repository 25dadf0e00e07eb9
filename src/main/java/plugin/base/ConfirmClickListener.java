/*
 * Positive button of confirm dialog 12: reports dismissal of dialog id 12 on the delegate's host
 * through EventReporter and does nothing else.
 */
package plugin.base;

import android.view.View;

import pay.util.EventReporter;

class ConfirmClickListener implements View.OnClickListener {

    final PluginDelegate delegate;

    ConfirmClickListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(delegate.host, 12);
    }
}
