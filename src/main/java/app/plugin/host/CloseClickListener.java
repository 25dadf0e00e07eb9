/*
 * Handles a tap on the action bar's left zone by hiding the soft keyboard for the plugin activity
 * and then finishing that activity.
 */
package app.plugin.host;

import android.view.View;

import pay.util.EventReporter;

class CloseClickListener implements View.OnClickListener {

    final PluginActivity activity;

    CloseClickListener(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventReporter.hideInputMethod(this.activity);
        this.activity.finish();
    }
}
