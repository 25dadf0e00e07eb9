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
        dialog.dismiss();
        PluginManager.getInstance(this.activity.getApplicationContext()).resetPlugin(this.activity.packageName);
        this.activity.finishPage();
        return true;
    }
}
