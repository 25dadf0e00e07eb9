/*
 * Sets up the shared password layout, reads the PasswordRequest from PayContext and registers
 * itself as the input's length listener; subclasses supply that callback. The helper methods wrap
 * the input box, the error line and the result. Finishing is split in two: finishFlow sets
 * RESULT_OK without closing the screen, and runPendingAction closes it.
 */
package app.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wallet.base.framework.beans.PayContext;

import app.pay.model.PasswordRequest;
import app.wallet.base.core.BaseActivity;
import pay.keyboard.PasswordInputView;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

/**
 * Base of the screens that take the 6-digit password of the pending PasswordRequest.
 */
public abstract class PwdBaseActivity extends BaseActivity implements PasswordInputView.LengthListener {

    PasswordRequest pwdRequest;

    TextView tipView;

    TextView subTipView;

    View forgetPwdView;

    private PasswordInputView pwdInput;

    private TextView errorTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the window and layout are built.
        passwordMode = true;
        // May be null if no request is stored; nothing here checks it.
        pwdRequest = (PasswordRequest) PayContext.getInstance().get("key_pwd_request");
        initWindow();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_layout_pwd_check"));
        tipView = (TextView) findViewById(ResourceUtil.getViewId(this, "pwd_tip"));
        subTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "pwd_sub_tip"));
        forgetPwdView = findViewById(ResourceUtil.getViewId(this, "forget_pwd"));
        errorTipView = (TextView) findViewById(ResourceUtil.getViewId(this, "error_tip"));
        pwdInput = (PasswordInputView) findViewById(ResourceUtil.getViewId(this, "pwd_input_box"));
        pwdInput.setLengthListener(this);
    }

    /** The task that checks the password: 259. */
    int getCheckTaskType() {
        // Package-private and not final, so a subclass can run another task type.
        return 259;
    }

    String getInputPwd() {
        return pwdInput.getPwd();
    }

    void clearInput() {
        pwdInput.clearPwd();
    }

    void refreshInput(View focus) {
        EventReporter.showInputMethod(this, focus);
    }

    /** A locked password (its message kept for dialog 17) also offers the help number. */
    void showErrorTip(String tip) {
        errorTipView.setText(tip);
        // A null or empty tip hides the error line.
        errorTipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        // Dialog 17 opens whenever a message is kept, whatever the tip is, and
        // CallServiceClickListener closes it.
        if (lastErrorMessage != null) {
            EventReporter.showDialog(this, 17, lastErrorMessage);
        }
    }

    /** The password step is done. */
    void finishFlow() {
        setResult(RESULT_OK);
    }

    /** Closes the check once the next screen has opened. */
    void runPendingAction() {
        finish();
    }
}
