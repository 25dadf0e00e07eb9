/*
 * Cancel listener that logs a warning and passes the cancel on to the delegate's onCancelDialog
 * hook.
 */
package plugin.base;

import android.content.DialogInterface;

import pay.util.LogUtil;

class CancelDialogListener implements DialogInterface.OnCancelListener {

    final PluginDelegate delegate;

    CancelDialogListener(PluginDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The log comes first, so the warning is written even if onCancelDialog throws.
        LogUtil.logWarn("xl", "PluginFake.onDialogCancle@dialog_s2");
        // Cancelling the -2 wait dialog goes to onCancelDialog, which does nothing unless a
        // subclass overrides it.
        delegate.onCancelDialog();
    }

}
