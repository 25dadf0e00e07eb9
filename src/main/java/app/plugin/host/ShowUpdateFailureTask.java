/*
 * Turns the host activity's progress dialog into an update-failure prompt and shows it along with
 * the host layout. A non-Wi-Fi tip is shown only when Wi-Fi is not connected. The retry button is
 * bound to updateListener and the other button to homeListener. returnHome chooses that button's
 * label and whether progressLayout is visible. The task reads and writes the host's view fields
 * directly, and it does nothing when the dialog is null.
 */
package app.plugin.host;

import android.view.View;

import wallet.prompt.dialog.PromptDialog;
import pay.util.NetworkUtil;
import pay.util.ResourceUtil;

/**
 * Displays the update error dialog.
 */
class ShowUpdateFailureTask implements Runnable {

    final PluginActivity            host;
    final View.OnClickListener      updateListener;
    final boolean                   returnHome;
    final View.OnClickListener      homeListener;

    ShowUpdateFailureTask(PluginActivity host, View.OnClickListener updateListener, boolean returnHome, View.OnClickListener homeListener) {
        this.host                   = host;
        this.updateListener         = updateListener;
        this.returnHome             = returnHome;
        this.homeListener           = homeListener;
    }

    @Override
    public void run() {
        // With no dialog, nothing changes, not even the layout's visibility.
        if (host.progressDialog == null) {
            return;
        }
        host.layout.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isWifiConnected(host)) {
            host.progressDialog.setTipsVisibility(View.VISIBLE);
            PromptDialog dlg = host.progressDialog;
            dlg.setTips(ResourceUtil.getString(host, "bd_wallet_non_wifi_info"));
        } else {
            host.progressDialog.setTipsVisibility(View.GONE);
        }
        PromptDialog dlg = host.progressDialog;
        dlg.setPositiveButton(ResourceUtil.getString(host, "bd_wallet_update_again_btn"), updateListener);
        // When true, the button gets the return-home label and the progress layout is shown; when
        // false, it gets the next-update label and the layout is hidden. Both cases use
        // homeListener.
        if (returnHome) {
            dlg = host.progressDialog;
            // The negative button receives a string resource id, while the positive button
            // receives the resolved string.
            dlg.setNegativeButton(ResourceUtil.getStringId(host, "bd_wallet_update_ret_home_index_btn"), homeListener);
            host.progressLayout.setVisibility(View.VISIBLE);
        } else {
            dlg = host.progressDialog;
            dlg.setNegativeButton(ResourceUtil.getStringId(host, "bd_wallet_next_update_tips"), homeListener);
            host.progressLayout.setVisibility(View.GONE);
        }
        dlg = host.progressDialog;
        dlg.setTitle(ResourceUtil.getString(host, "bd_wallet_fail_tips"));
        host.progressDialog.show();
    }
}
