package app.wallet.base.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui.spanhelp.PhoneLinkDialog;
import pay.keyboard.ConfirmDialog;
import pay.keyboard.CustomKeyboard;
import pay.util.EventReporter;
import pay.wallet.base.ui.dialog.WaitDialog;

/**
 * Base of the SDK's screens: keeps the open screens so that a flow can close them all, and shows
 * the dialogs that EventReporter asks for by id (0, -1, -2 wait, 23 the SMS help, others a
 * confirmation).
 */
public class BaseActivity extends Activity implements CustomKeyboard.KeyboardHost {

    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The message of the next confirmation dialog, set before it is shown. */
    protected String lastErrorMessage;

    /** The message of the wait dialog when showDialog gives none. */
    protected String loadingMessage;

    public static void finishAll() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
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

    @Override
    protected Dialog onCreateDialog(int id) {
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
            String message = args != null ? args.getString(EventReporter.KEY_DIALOG_MESSAGE) : null;
            ((WaitDialog) dialog).setMessage(TextUtils.isEmpty(message) ? loadingMessage : message);
            dialog.setCancelable(id != 0);
        }
        super.onPrepareDialog(id, dialog, args);
    }
}
