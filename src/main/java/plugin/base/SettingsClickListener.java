/*
 * Settings button of no-network dialog 11: reports that dialog's dismissal, then opens the system
 * settings screen through the delegate with request code 0. A failed launch, such as no activity
 * matching the intent, is logged instead of thrown.
 */
package plugin.base;

import android.content.Intent;
import android.view.View;

import pay.util.EventReporter;
import pay.util.LogUtil;

class SettingsClickListener implements View.OnClickListener {

    final PluginDelegate delegate;

    SettingsClickListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        EventReporter.dismissDialog(delegate.host, 11);
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            delegate.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogUtil.logError(PluginDelegate.LOG_TAG,
                    "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
        }
    }
}
