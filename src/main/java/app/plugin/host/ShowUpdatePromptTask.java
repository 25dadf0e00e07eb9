/*
 * Turns the host PluginActivity's progress dialog into an update prompt. A Wi-Fi check decides
 * whether the non-Wi-Fi tip shows. The positive button runs updateListener, and the negative
 * button runs homeListener with a label chosen by returnHome. The task touches the host's views
 * directly, so it has to run on the main thread. It reuses the same dialog on every run, so each
 * run sets every part afresh.
 */
package app.plugin.host;

import android.view.View;

import wallet.prompt.dialog.PromptDialog;
import pay.util.NetworkUtil;
import pay.util.ResourceUtil;

/**
 * Displays the update confirmation dialog.
 */
class ShowUpdatePromptTask implements Runnable {

    final PluginActivity            host;
    final View.OnClickListener      updateListener;
    /**
     * True when the negative button should carry the return-home label and progressLayout should
     * be shown.
     */
    final boolean                   returnHome;
    final View.OnClickListener      homeListener;


    ShowUpdatePromptTask(PluginActivity host, View.OnClickListener updateListener, boolean returnHome, View.OnClickListener homeListener) {
        this.host                   = host;
        this.updateListener         = updateListener;
        this.returnHome             = returnHome;
        this.homeListener           = homeListener;
    }


    @Override
    public void run() {
        // Nothing can be shown until the host has created its progress dialog, so the task does
        // nothing rather than fail.
        if (host.progressDialog == null) {
            return;
        }
        PromptDialog dlg;
        // The host layout is made visible before the dialog is configured and shown.
        host.layout.setVisibility(View.VISIBLE);
        // On Wi-Fi the tip is hidden explicitly, because the reused dialog could still carry it
        // from an earlier run.
        if (!NetworkUtil.isWifiConnected(host)) {
            host.progressDialog.setTipsVisibility(View.VISIBLE);
            dlg = host.progressDialog;
            dlg.setTips(ResourceUtil.getString(host, "bd_wallet_non_wifi_info"));
        } else {
            host.progressDialog.setTipsVisibility(View.GONE);
        }
        // The positive button always runs updateListener.
        host.progressDialog.setPositiveButton(ResourceUtil.getString(host, "bd_wallet_update_btn"), updateListener);
        dlg = host.progressDialog;
        dlg.setTitle(ResourceUtil.getString(host, "ebpay_update_info_tips"));
        // Both negative labels route to homeListener. returnHome changes only the label and
        // whether progressLayout is shown.
        if (returnHome) {
            dlg = host.progressDialog;
            // The negative labels are passed as resource ids, while the title and positive label
            // are resolved to strings first.
            dlg.setNegativeButton(ResourceUtil.getStringId(host, "bd_wallet_update_ret_home_index_btn"), homeListener);
            host.progressLayout.setVisibility(View.VISIBLE);
        } else {
            dlg = host.progressDialog;
            dlg.setNegativeButton(ResourceUtil.getStringId(host, "bd_wallet_next_update_tips"), homeListener);
            host.progressLayout.setVisibility(View.GONE);
        }
        host.progressDialog.show();
    }

}
