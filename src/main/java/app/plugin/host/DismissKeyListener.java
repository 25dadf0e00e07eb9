/*
 * Lets the back key close the update dialog: the dialog is dismissed, the plugin's state in
 * PluginManager is reset and the container page is ended.
 */
package app.plugin.host;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements DialogInterface.OnKeyListener {

    final PluginActivity activity;

    DismissKeyListener(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled, so one press acts once; any other key falls through
        // to the dialog.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        dialog.dismiss();
        PluginManager.getInstance(this.activity.getApplicationContext()).resetPlugin(this.activity.packageName);
        this.activity.finishPage();
        return true;
    }
}
