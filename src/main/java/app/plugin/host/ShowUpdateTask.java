/*
 * Builds a new update PromptDialog for the plugin activity on the main thread, fills it from the
 * package's PluginInfo and attaches the back-key handler.
 */
package app.plugin.host;

import android.text.TextUtils;

import app.plugin.config.PluginInfo;
import wallet.prompt.dialog.PromptDialog;
import pay.util.ResourceUtil;

import java.util.Map;

class ShowUpdateTask implements Runnable {

    final PluginActivity activity;

    ShowUpdateTask(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Replaces any earlier dialog in the shared progressDialog field, which onPluginReady and
        // onPluginFailed dismiss.
        this.activity.progressDialog = new PromptDialog(this.activity);
        PluginManager manager = PluginManager.getInstance(this.activity.getApplicationContext());
        Map plugins = manager.getAllPlugins();
        PluginInfo info = (PluginInfo) plugins.get(this.activity.packageName);
        if (info != null) {
            if (!TextUtils.isEmpty(info.info)) {
                // '&' separates lines in the update description
                String content = info.info.replaceAll("&", "\n");
                this.activity.progressDialog.setContent(content);
            }

            String tips = ResourceUtil.getString(this.activity, "ebpay_update_version_tips");
            // The resource string is a format pattern given one argument, e.g. version 2.1 and
            // size 3 give 2.1/3M.
            String title = String.format(tips, info.version + "/" + info.size + "M");
            this.activity.progressDialog.setRightTitle(title);
        } else {
            // An unknown package leaves both the content and the title empty.
            this.activity.progressDialog.setContent("");
            this.activity.progressDialog.setRightTitle("");
        }

        this.activity.setDialogKeyListener();
    }
}
