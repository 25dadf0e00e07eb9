/*
 * A fragment that collects a phone number and an SMS code. The send button first looks for Bmob
 * users whose username equals the trimmed phone number. In Login mode it needs a match; in
 * Register mode it needs none. Only then does it request a code with the "RPSMS" template and
 * start the 60-second countdown. The host calls setMode and setPhoneNumber to configure it, and
 * later reads getPhoneNumber and getAuthCode.
 */
package com.first.prescriptionm.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import androidx.fragment.app.Fragment;

import com.first.prescriptionm.R;
import com.first.prescriptionm.views.CountDownTextView;

import java.util.List;

public class SmsCodeFragment extends Fragment {

    private EditText phoneField;
    private EditText authCodeField;
    private CountDownTextView sendCodeButton;
    /**
     * Prefill from setPhoneNumber. It is copied into the phone field only when the view is
     * created.
     */
    private String phoneNumber;
    /**
     * Read on every click, so a later setMode call affects the next send. Defaults to Register.
     */
    private SmsMode mode = SmsMode.Register;
    /**
     * Stored in onCreateView so the asynchronous query and SMS callbacks can show toasts.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View v = inflater.inflate(R.layout.fragment_request_sms_code, container, false);
        phoneField = v.findViewById(R.id.id_et_phone_number);
        authCodeField = v.findViewById(R.id.id_et_auth_code);
        sendCodeButton = v.findViewById(R.id.tv_send_sms_code);
        // 60000 ms is 60 seconds. The countdown begins only when a send succeeds, through
        // sendCodeButton.start() in either request path.
        sendCodeButton.setCountDownMillis(60000L);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode == SmsMode.Login) {
                    requestLoginCode();
                }else{
                    requestRegisterCode();
                }
            }
        });
        ImageButton clearNum = v.findViewById(R.id.clear_num);
        clearNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneField.setText("");
            }
        });
        // Applies only a number set before the view existed. A later setPhoneNumber call does not
        // update the field.
        phoneField.setText(phoneNumber);


        return v;
    }

    /**
     * Chooses which user-existence check runs before a code is sent.
     */
    enum SmsMode{
        Register,
        Login
    }

    public void setMode(SmsMode mode){
        this.mode = mode;
    }

    /**
     * Login path: the code is sent only when at least one user has this phone number as username.
     * An empty result tells the user to register first. A query error shows its message.
     */
    private void requestLoginCode(){
        String phone = phoneField.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        BmobQuery<BmobUser> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("username", phone);
        bmobQuery.findObjects(new FindListener<BmobUser>() {
            @Override
            public void done(List<BmobUser> list, BmobException e) {
                if(e == null){
                    if (list != null && list.size() == 0) {
                        Toast.makeText(context, "该用户不存在，请先注册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null list stops here without a message. The empty case was already handled
                    // above.
                    if(list == null || list.size() <= 0){
                        return;
                    }
                    //发送验证码
                    BmobSMS.requestSMSCode(phone, "RPSMS", new QueryListener<Integer>() {
                        @Override
                        public void done(Integer smsId, BmobException ex) {
                            // On failure the Bmob error code and message are both shown and
                            // logged. The countdown does not start.
                            if(ex==null){//验证码发送成功
                                sendCodeButton.start();
                                Toast.makeText(context, "发送验证码成功", Toast.LENGTH_SHORT).show();
                                Log.d("SMSCodeFragment", "发送验证码成功，短信ID："+smsId+"\n");
                            }else{
                                Toast.makeText(context, "发送验证码失败："+ex.getErrorCode()+"-"+ex.getMessage(), Toast.LENGTH_SHORT).show();
                                Log.d("SMSCodeFragment", "发送验证码失败："+ex.getErrorCode()+"-"+ex.getMessage()+"\n");
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "查询失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Register path: the same query as the login path with the check inverted. The code is sent
     * only when no user has this phone number as username.
     */
    private void requestRegisterCode(){
        String phone = phoneField.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        BmobQuery<BmobUser> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("username", phone);
        bmobQuery.findObjects(new FindListener<BmobUser>() {
            @Override
            public void done(List<BmobUser> list, BmobException e) {
                if(e == null){
                    // A null list fails this test, so it falls into the "user already exists"
                    // branch.
                    if(list != null && list.size() == 0){
                        //发送验证码
                        BmobSMS.requestSMSCode(phone, "RPSMS", new QueryListener<Integer>() {
                            @Override
                            public void done(Integer smsId,BmobException ex) {
                                if(ex==null){//验证码发送成功
                                    sendCodeButton.start();
                                    Toast.makeText(context, "发送验证码成功", Toast.LENGTH_SHORT).show();
                                    Log.d("SMSCodeFragment", "发送验证码成功，短信ID："+smsId+"\n");
                                }else{
                                    Log.d("SMSCodeFragment", "发送验证码失败："+ex.getErrorCode()+"-"+ex.getMessage()+"\n");
                                    Toast.makeText(context, "发送验证码失败："+ex.getErrorCode()+"-"+ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, "该用户已存在", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On a query error nothing is sent and the countdown stays idle.
                    Log.d("SMSCodeFragment", "查询失败:" + e.getErrorCode() + "-" + e.getMessage()+"\n");
                    Toast.makeText(context, "查询失败:" + e.getErrorCode() + "-" + e.getMessage()+"\n", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the raw field text without trimming. Valid only after onCreateView has assigned the
     * field.
     */
    public String getAuthCode(){
        return authCodeField.getText().toString();
    }

    /**
     * Returns the untrimmed field text, while both request methods trim it. Valid only after
     * onCreateView.
     */
    public String getPhoneNumber(){
        return phoneField.getText().toString();
    }

    /**
     * Affects the field only if called before the view is created.
     */
    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }
}
