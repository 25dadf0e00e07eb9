/*
 * Drives the feedback screen as a signed-in user, submits a message and then queries the backend
 * for a Feedback row carrying that content. The user's phone must be stored as the contact. The
 * screen must close after submitting.
 */
package com.first.prescriptionm.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.first.prescriptionm.R;
import com.first.prescriptionm.user.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void savesFeedbackWithTheUsersPhone() {
        // The signed-in phone is what the query below expects in the contacts column.
        LoginActivityTest.signIn("13800138000");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.id_et_content)).setText("希望增加打印功能");
        activity.findViewById(R.id.btn_submit).performClick();
        // Idling lets the save callback run, and that callback is what finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        final List<Feedback> saved = new ArrayList<>();
        BmobQuery<Feedback> query = new BmobQuery<>();
        query.addWhereEqualTo("content", "希望增加打印功能").addWhereEqualTo("contacts", "13800138000");
        // The count is asserted right after findObjects returns, so this relies on the listener
        // being called before the call returns in this test setup. Otherwise saved would still be
        // empty.
        query.findObjects(new FindListener<Feedback>() {
            @Override
            public void done(List<Feedback> list, BmobException e) {
                saved.addAll(list);
            }
        });
        assertEquals(1, saved.size());
    }
}
