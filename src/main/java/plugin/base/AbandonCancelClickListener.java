/*
 * Click listener that dismisses dialog 4 of the delegate's host; EventReporter logs instead of
 * failing when that dialog was never shown.
 */
package plugin.base;

import android.view.View;

import pay.util.EventReporter;

class AbandonCancelClickListener implements View.OnClickListener {

    final PluginDelegate delegate;

    AbandonCancelClickListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Cancel button of dialog 4. Reports event 4 and leaves everything else as it is.
        EventReporter.dismissDialog(delegate.host, 4);
    }

}
