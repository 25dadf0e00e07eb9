/*
 * Closes the plugin activity's dialog, then reports a plugin failure for the presenter's pageKey
 * to that same activity.
 */
package app.plugin.loader;

import android.view.View;
import app.plugin.config.PluginManager;

class BackHomeClickListener implements View.OnClickListener {
    final PromptPresenter retryState;

    BackHomeClickListener(PromptPresenter prompt) {
        retryState = prompt;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the failure is handled with no dialog left open.
        PluginManager.getInstance().getPluginActivity().getDialog().dismiss();
        PluginManager.getInstance().getPluginActivity().onPluginFailed(retryState.pageKey, true, false);
    }
}
