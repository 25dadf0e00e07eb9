package app.plugin.host;

import android.text.TextUtils;

import app.plugin.config.PluginInfo;
import wallet.prompt.dialog.PromptDialog;
import pay.util.ResourceUtil;

import java.util.Map;

class ShowUpdateTask implements Runnable {

    final PluginActivity PluginActivity;

    ShowUpdateTask(PluginActivity activity) {
        this.PluginActivity = activity;
    }

    @Override
    public void run() {
        this.PluginActivity.progressDialog = new PromptDialog(this.PluginActivity);
        PluginManager manager = PluginManager.getInstance(this.PluginActivity.getApplicationContext());
        Map plugins = manager.getAllPlugins();
        PluginInfo info = (PluginInfo) plugins.get(this.PluginActivity.packageName);
        if (info != null) {
            if (!TextUtils.isEmpty(info.info)) {
                // '&' separates lines in the update description
                String content = info.info.replaceAll("&", "\n");
                this.PluginActivity.progressDialog.setContent(content);
            }

            String tips = ResourceUtil.getString(this.PluginActivity, "ebpay_update_version_tips");
            Object[] args = new Object[]{info.version + "/" + info.size + "M"};
            String title = String.format(tips, args);
            this.PluginActivity.progressDialog.setRightTitle(title);
        } else {
            this.PluginActivity.progressDialog.setContent("");
            this.PluginActivity.progressDialog.setRightTitle("");
        }

        this.PluginActivity.setDialogKeyListener();
    }
}
