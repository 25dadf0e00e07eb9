/*
 * Reads the current password, stores it in a PasswordRequest in PayContext and starts the
 * set-password flow with a PwdCallback; the clear button empties the field instead of going on.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wallet.base.framework.beans.PayContext;

import app.pay.model.PasswordRequest;
import app.wallet.base.core.BaseActivity;
import pay.flow.PayManager;
import pay.util.EventReporter;
import pay.util.ResourceUtil;

/**
 * Sets a new pay password with the current one, inside a bind flow: the payer types the current
 * password here, then the new one twice on the set screen (pwdVersion 3, task 262). PwdCallback
 * gets the result; a wrong current password is typed again here.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    View clearButton;

    EditText pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that BaseActivity.onResume finds it and adds FLAG_SECURE to the
        // window.
        passwordMode = true;
        // requestWindowFeature only works before setContentView, so this call must stay ahead of
        // it.
        initWindow();
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_set_pwd"));
        initActionBar("ebpay_set_phone_paycode");
        pwdInput = (EditText) findViewById(ResourceUtil.getViewId(this, "set_pwd_input"));
        clearButton = findViewById(ResourceUtil.getViewId(this, "set_pwd_clear"));
        pwdInput.setOnFocusChangeListener(new FocusListener(this));
        clearButton.setOnClickListener(this);
        findViewById(ResourceUtil.getViewId(this, "set_pwd_next")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clear button and the next button share this listener; any view but clearButton
        // counts as next.
        if (v == clearButton) {
            pwdInput.setText("");
            // resetPwdInput hides the clear button and gives focus back to the now empty field.
            resetPwdInput();
            return;
        }
        PasswordRequest request = new PasswordRequest();
        request.pwdVersion = 3;
        request.currentPassword = pwdInput.getText().toString();
        // Stored under the request's own key before startSetPwd, which has to find it in
        // PayContext.
        PayContext.getInstance().put(request.getRequestKey(), request);
        // Each tap starts a new flow with a fresh callback; an empty field is sent as an empty
        // password.
        PayManager.getInstance().startSetPwd(this, true, new PwdCallback(this));
    }

    /** The input takes the current password afresh. */
    void resetPwdInput() {
        clearButton.setVisibility(View.GONE);
        pwdInput.requestFocus();
    }

    void onPwdSetSuccess() {
        EventReporter.showToast(this, ResourceUtil.getString(this, "ebpay_set_pwd_success"));
    }
}
