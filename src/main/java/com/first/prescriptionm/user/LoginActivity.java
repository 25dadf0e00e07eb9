/*
 * Switches one screen between login and register modes, with the mode kept in a field and pushed
 * to SmsCodeFragment and the button texts by showMode. Both modes send the same Bmob call,
 * signOrLoginByMobilePhone, with the trimmed phone number and SMS code; the mode only decides
 * whether the profile screen opens after success.
 */
package com.first.prescriptionm.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.first.prescriptionm.R;

/**
 * Sign in, or register, by phone number and SMS code (SmsCodeFragment). Returns RESULT_OK once
 * signed in; a new registration goes on to complete the profile.
 */
public class LoginActivity extends AppCompatActivity {
    private SmsCodeFragment smsCodeFragment;
    private SmsCodeFragment.SmsMode mode = SmsCodeFragment.SmsMode.Login;
    private Button loginButton;
    private TextView switchModeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginButton = findViewById(R.id.btn_login);
        switchModeView = findViewById(R.id.tv_switch_mode);
        smsCodeFragment = new SmsCodeFragment();
        // commitNow adds the fragment at once, so it is attached before showMode calls setMode on
        // it; commit would only schedule the add.
        getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_container, smsCodeFragment).commitNow();
        showMode();
    }

    private void showMode() {
        smsCodeFragment.setMode(mode);
        boolean login = mode == SmsCodeFragment.SmsMode.Login;
        loginButton.setText(login ? R.string.login : R.string.register);
        switchModeView.setText(login ? R.string.switch_to_register : R.string.switch_to_login);
    }

    public void onSwitchMode(View view) {
        mode = mode == SmsCodeFragment.SmsMode.Login ? SmsCodeFragment.SmsMode.Register : SmsCodeFragment.SmsMode.Login;
        showMode();
    }

    public void onLogin(View view) {
        String phone = smsCodeFragment.getPhoneNumber().trim();
        String code = smsCodeFragment.getAuthCode().trim();
        // An empty phone number or code stops here without any network call.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.input_phone_and_code, Toast.LENGTH_SHORT).show();
            return;
        }
        BmobUser.signOrLoginByMobilePhone(phone, code, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                // A failure is only shown as a toast, and the screen stays open for another try.
                if (e != null) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // mode is read when the reply arrives, not when the request was sent, so switching
                // modes while waiting changes what follows.
                if (mode == SmsCodeFragment.SmsMode.Register) {
                    Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                    intent.putExtra("complete_user_info", true);
                    // The profile screen starts before this one finishes, so it appears on top and
                    // the caller still receives RESULT_OK.
                    startActivity(intent);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
