/*
 * Logs a warning when its dialog is cancelled, then calls onBackPressed on the delegate's host
 * activity.
 */
package plugin.base;

import android.content.DialogInterface;

import pay.util.LogUtil;

class BackOnCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The delegate whose host receives the back press.
     */
    final PluginDelegate delegate;

    BackOnCancelListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.logWarn("xl", "PluginFake.onDialogCancle@dialog_s1");
        // Cancelling the -1 wait dialog is handled as a back press on the host activity.
        delegate.host.onBackPressed();
    }

}
