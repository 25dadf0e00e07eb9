/*
 * On click, the presenter's page download is started first, and then the plugin activity's current
 * dialog is dismissed.
 */
package app.plugin.loader;

import android.view.View;
import app.plugin.config.PluginManager;

class ReloadClickListener implements View.OnClickListener {
    final PromptPresenter retryState;
    ReloadClickListener(PromptPresenter prompt) {
        retryState = prompt;
    }

    @Override
    public void onClick(View view) {
        retryState.downloadPage();
        PluginManager.getInstance().getPluginActivity().getDialog().dismiss();
    }
}
