/*
 * Base for plugin screens that run inside a host PluginActivityBase. attach sets the host and the
 * wrapper's host context, and later calls forward to that host: services, activity starts,
 * application context and plugin name. Lifecycle hooks log their class name by default, and
 * onCreate also records a page start. onCreateDialog and onPrepareDialog map integer dialog ids to
 * wait, message, prompt, phone-link and confirm dialogs and wire their button listeners.
 */
package plugin.base;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ui.spanhelp.PhoneLinkDialog;
import app.plugin.proxy.PluginActivityBase;
import pay.util.LogUtil;
import pay.util.ResourceUtil;
import pay.keyboard.ConfirmDialog;
import pay.wallet.base.ui.dialog.MessageDialog;
import wallet.prompt.dialog.PromptDialog;
import pay.wallet.base.ui.dialog.WaitDialog;
import com.wallet.pay.common.stat.StatisticsHelper;

public class PluginDelegate extends PluginContextWrapper {

    /**
     * Also used by SettingsClickListener when logging a failed settings launch.
     */
    static final String LOG_TAG = PluginDelegate.class.getSimpleName();
    
    /**
     * Null until attach; every method that forwards to the host needs attach to have run.
     */
    PluginActivityBase host = null;

    /**
     * Message shown by confirm dialogs 3 and 12 in onPrepareDialog.
     */
    public String title = "";
    
    public PluginDelegate() {
        // No base context; the calls PluginContextWrapper overrides go to the host context set in
        // attach.
        super(null);
    }
    
    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags)
    {
        return host.bindService(intent, conn, flags);
    }

    protected void onCancelDialog() {
    }

    public boolean onKeyEvent(KeyEvent ev) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public String getPluginName() {
        return host.getPluginPackageName();
    }

    @Override
    public Context getApplicationContext() {
        return host.getApplicationContext();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logInfo(LOG_TAG, "onActivityResult. class = " + getClass().getSimpleName());
    }
    
    public boolean onBackPressed()
    {
        return false;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logInfo(LOG_TAG, "onCreate. class = " + getClass().getSimpleName());
        // Records a page start named from the plugin package and this subclass name, so it too
        // needs the host.
        StatisticsHelper.onPageStart(host, StatisticsHelper.joinValues(getPluginName(), getClass().getSimpleName()));
    }

    public Dialog onCreateDialog(int id) {
        LogUtil.logInfo(LOG_TAG, "onCreateDialog. id = " + id);
        
        // Ids -2, -1 and 0 give a WaitDialog, and every id not listed, including 3, 4, 11 and 12,
        // gives a ConfirmDialog. onPrepareDialog casts to those types, so the two switches must
        // agree.
        switch (id) {
            case -2:
            case -1:
            case 0:
                return new WaitDialog(host);
                
            case 2:
                return new MessageDialog(host);
                
            case 13:
                return new PromptDialog(host);
    
            case 23:
                return new PhoneLinkDialog(host);
                
            default:
                return new ConfirmDialog(host);
        }
    }

    public void onDestroy() {
        LogUtil.logInfo(LOG_TAG, "onDestroy. class = " + getClass().getSimpleName());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
        LogUtil.logInfo(LOG_TAG, "onPause. class = " + getClass().getSimpleName());
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        LogUtil.logInfo(LOG_TAG, "onPrepareDialog. id = " + id);
        
        WaitDialog waitDialog;
        ConfirmDialog confirmDialog;
        // Cases 3 and 12 break to the refresh at the end; the others return before it.
        switch (id) {
            // Cancelable wait: cancelling goes to a BackOnCancelListener built on this delegate.
            case -1:
                LogUtil.logWarn("xl", "PluginFake.DIALOG_WAIT");
                waitDialog = (WaitDialog)dialog;
                waitDialog.setCancelable(true);
                waitDialog.setOnCancelListener(new BackOnCancelListener(this));
                return;
            
            // Same as -1, except that cancelling goes to CancelDialogListener.
            case -2:
                waitDialog = (WaitDialog)dialog;
                waitDialog.setCancelable(true);
                waitDialog.setOnCancelListener(new CancelDialogListener(this));
                return;
                
            // Wait dialog the user cannot cancel.
            case 0:
                ((WaitDialog)dialog).setCancelable(false);
                return;
                
            case 3:
                confirmDialog = (ConfirmDialog)dialog;
                confirmDialog.setMessage(title);
                confirmDialog.setCanceledOnTouchOutside(false);
                break;
                
            case 12:
                confirmDialog = (ConfirmDialog)dialog;
                confirmDialog.setMessage(title);
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setPositiveButton(ResourceUtil.getStringId(host, "ebpay_confirm"), new ConfirmClickListener(this));
                break;
                
            // Abandon-payment prompt: the cancel button gets AbandonCancelClickListener, and the
            // abandon button gets AbandonPayClickListener, which also finishes every BaseActivity.
            case 4:
                confirmDialog = (ConfirmDialog)dialog;
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setMessage(ResourceUtil.getString(host, "ebpay_confirm_abandon_pay"));
                confirmDialog.setNegativeButton(ResourceUtil.getStringId(host, "ebpay_cancel"), new AbandonCancelClickListener(this));
                confirmDialog.setPositiveButton(ResourceUtil.getStringId(host, "ebpay_abandon_pay"), new AbandonPayClickListener(this));
                return;
                
            // No-network prompt: its text comes from the ebpay_no_network resource, with a cancel
            // button and a settings button that opens system settings.
            case 11:
                confirmDialog = (ConfirmDialog)dialog;
                confirmDialog.setMessageResource(ResourceUtil.getStringId(host, "ebpay_no_network"));
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setNegativeButton(ResourceUtil.getStringId(host, "ebpay_cancel"), new NoNetworkCancelClickListener(this));
                confirmDialog.setPositiveButton(ResourceUtil.getStringId(host, "ebpay_setting"), new SettingsClickListener(this));
                return;
                
            default:
                return;
        }
        // Applies the message and button changes made by cases 3 and 12.
        confirmDialog.refresh();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.logInfo(LOG_TAG, "onRestoreInstanceState. class = " + getClass().getSimpleName());
    }

    public void onResume() {
        LogUtil.logInfo(LOG_TAG, "onResume. class = " + getClass().getSimpleName());
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logInfo(LOG_TAG, "onSaveInstanceState. class = " + getClass().getSimpleName());
    }

    @Override
    public void startActivity(Intent intent) {
        LogUtil.logInfo(LOG_TAG, "onCreate. class = " + getClass().getSimpleName());
        host.startActivity(intent);
    }

    @Override
    public ComponentName startService(Intent service)
    {
        LogUtil.logInfo(LOG_TAG, "onCreate. class = " + getClass().getSimpleName());
        return host.startService(service);
    }

    public void onStart() {
        LogUtil.logInfo(LOG_TAG, "onStart. class = " + getClass().getSimpleName());
    }

    public void onStop() {
        LogUtil.logInfo(LOG_TAG, "onStop. class = " + getClass().getSimpleName());
    }

    /**
     * Sets the host context first, then host; call this before any lifecycle or forwarding method.
     */
    public void attach(PluginActivityBase activity) {
        super.setHostContext(activity);
        host = activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // SettingsClickListener calls this with request code 0 when opening system settings.
        LogUtil.logInfo(LOG_TAG, "onCreate. class = " + getClass().getSimpleName());
        host.startActivityForResult(intent, requestCode);
    }
}
