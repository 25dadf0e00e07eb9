/*
 * Lets the user type feedback and saves it as a Feedback record to the Bmob backend. If a user is
 * logged in, that user's mobile number is attached as the contact. The submit button does nothing
 * when the text is empty. The save callback shows a success or error toast and closes the screen
 * in either case. The action bar's up arrow acts like the back button.
 */
package com.first.prescriptionm.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptionm.R;
import com.first.prescriptionm.user.User;

public class FeedbackActivity extends AppCompatActivity {

    EditText contentEdit;
    Button submitButton;

    private void submitFeedback(String content) {
        Feedback feedback = new Feedback();
        feedback.setContent(content);

        //get current user's phone
        User user = BmobUser.getCurrentUser(User.class);
        if (user != null) {
            String contacts = user.getMobilePhoneNumber();
            feedback.setContacts(contacts);
        }

        // save runs asynchronously; done receives a null exception on success and the backend's
        // error otherwise.
        feedback.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                Toast toast;
                if (e == null) {
                    toast = Toast.makeText(FeedbackActivity.this, "发送反馈成功", Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(FeedbackActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                }
                toast.show();
                // The screen closes after a failure too, so retrying means opening it again.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentEdit = findViewById(R.id.id_et_content);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // isEmpty only rejects empty text, so text made only of spaces is still sent.
                if (!TextUtils.isEmpty(content)) {
                    submitFeedback(content);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the id the action bar gives its up arrow.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
