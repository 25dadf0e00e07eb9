/*
 * Handles the result of a request made for a PromptPresenter. Dialog 0 is closed in either case.
 * Success then shows the update dialog with the presenter's confirm and cancel listeners, and
 * failure reports the presenter's page key as failed.
 */
package app.plugin.loader;

import app.plugin.config.PluginManager;
import app.net.PluginCallback;
import pay.util.EventReporter;

class PluginResultCallback implements PluginCallback {
    final PromptPresenter retryState;

    PluginResultCallback(PromptPresenter prompt) {
        retryState = prompt;
    }

    @Override
    public void onSuccess(int requestId, Object result, String message) {
        EventReporter.dismissDialog(PluginManager.getInstance().getPluginActivity(), 0);
        PluginManager.getInstance().getPluginActivity().createUpdateDialog();
        PluginManager.getInstance().getPluginActivity().showConfirmDialog(retryState.confirmListener, retryState.cancelListener, true);
    }

    @Override
    public void onFailure(int requestId, int errorCode, String message) {
        EventReporter.dismissDialog(PluginManager.getInstance().getPluginActivity(), 0);
        PluginManager.getInstance().getPluginActivity().onPluginFailed(retryState.pageKey, true, false);
    }
}
