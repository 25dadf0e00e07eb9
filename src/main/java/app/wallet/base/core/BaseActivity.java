/*
 * Common base for the SDK's activities. Every instance joins a static list in onCreate and leaves
 * it in onDestroy, so finishAll, called when a payment ends, can close all open screens at once.
 * The managed-dialog callbacks turn EventReporter's dialog ids into dialogs and fill the wait
 * dialog's message. Both PluginCallback answers close the wait dialog (id 0) before acting on the
 * task's outcome. Screens with passwordMode set get a secure window on every resume.
 */
package app.wallet.base.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import com.wallet.paysdk.datamodel.PayCheckResult;

import app.net.PluginCallback;
import app.payment.ui.PayResultActivity;
import app.ui.spanhelp.PhoneLinkDialog;
import pay.flow.BindPayFlow;
import pay.keyboard.ActionBarView;
import pay.keyboard.ConfirmDialog;
import pay.keyboard.CustomKeyboard;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import pay.wallet.base.ui.dialog.WaitDialog;

/**
 * Base of the SDK's screens: keeps the open screens so that a flow can close them all, and shows
 * the dialogs that EventReporter asks for by id (0, -1, -2 wait, 23 the SMS help, others a
 * confirmation).
 */
public class BaseActivity extends Activity implements CustomKeyboard.KeyboardHost, PluginCallback {

    /**
     * Holds only live screens; being static, it spans every flow in the process and keeps each
     * screen until its onDestroy runs.
     */
    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The message of the next confirmation dialog, set before it is shown. */
    public String lastErrorMessage;

    /** The message of the wait dialog when showDialog gives none. */
    protected String loadingMessage;

    /** A screen that takes a password keeps its window out of screenshots. */
    protected boolean passwordMode;

    public static void finishAll() {
        // Iterates a copy, so a screen leaving the list while the loop runs cannot disturb the
        // iteration.
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            activity.finish();
        }
    }

    /** Drops the message of a dialog the screen was about to show. */
    protected static void resetState(BaseActivity activity) {
        activity.lastErrorMessage = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is added on each resume and this class never clears it, so a screen keeps it
        // once it is set.
        if (passwordMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void startPage(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void finishPage() {
        finish();
    }

    /** Before setContentView: the SDK's screens draw their own title. */
    protected void initWindow() {
        // requestWindowFeature fails once content is set, so subclasses call this before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Titles the action bar with the string of that name; its left zone goes back. */
    public void initActionBar(String titleName) {
        ActionBarView actionBar = (ActionBarView) findViewById(ResourceUtil.getViewId(this, "bdactionbar"));
        // A layout without the bar is left untouched.
        if (actionBar != null) {
            actionBar.setTitle(ResourceUtil.getStringId(this, titleName));
            actionBar.setTitleAlignment(1);
            actionBar.setTitleColor(Color.WHITE);
            actionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /** A task's answer; the wait dialog closes, and a paid card payment (task 13) shows its result. */
    @Override
    public void onSuccess(int taskId, Object result, String msg) {
        EventReporter.dismissDialog(this, 0);
        // Only task 13 with a valid PayCheckResult goes further; for any other task, or a result
        // of another type, only the wait dialog closes.
        if (taskId == 13 && result instanceof PayCheckResult && ((PayCheckResult) result).isValid()) {
            PayCheckResult paid = (PayCheckResult) result;
            PayResultActivity.PayInfo info = new PayResultActivity.PayInfo();
            info.orderId = paid.orderId;
            info.payeeName = paid.payeeName;
            info.benefitTitle = paid.benefitTitle;
            info.benefitContent = paid.benefitContent;
            BindPayFlow.getInstance().showPaySuccess(this, info, false);
        }
    }

    /** A task failed: the wait dialog closes and the message shows. */
    @Override
    public void onFailure(int taskId, int errorCode, String msg) {
        EventReporter.dismissDialog(this, 0);
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            EventReporter.showToast(this, msg);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The platform creates each id's dialog once and reuses it, so these choices hold for the
        // activity's life; onPrepareDialog refreshes the dialog before every showing.
        switch (id) {
        case -2:
        case -1:
        case 0:
            return new WaitDialog(this);
        case 23:
            return new PhoneLinkDialog(this);
        default:
            return new ConfirmDialog(this);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (dialog instanceof WaitDialog) {
            // The caller's message wins. When args carry none, or it is empty, loadingMessage is
            // used; for example, showDialog(-1) with no message shows loadingMessage.
            String message = args != null ? args.getString(EventReporter.KEY_DIALOG_MESSAGE) : null;
            ((WaitDialog) dialog).setMessage(TextUtils.isEmpty(message) ? loadingMessage : message);
            // Only id 0 cannot be cancelled with back; -1 and -2 can.
            dialog.setCancelable(id != 0);
        }
        super.onPrepareDialog(id, dialog, args);
    }
}
