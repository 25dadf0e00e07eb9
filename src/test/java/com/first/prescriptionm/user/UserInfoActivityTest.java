/*
 * Edits the profile screen of a user signed in through LoginActivityTest.signIn and checks what
 * uploadUserInfo writes to the current user. The nickname is typed, the gender is chosen from a
 * list dialog, and the location comes from a three-column picker dialog whose columns are set by
 * position. The second test covers saving with no location picked, and picking a city whose area
 * comes out empty.
 */
package com.first.prescriptionm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.bmob.v3.BmobUser;

import com.first.prescriptionm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** Chooses province, city and area by position in the address picker and confirms. */
    private static void pickLocation(UserInfoActivity activity, int... positions) {
        // Each click is expected to open a new picker dialog, which is then taken as the latest
        // AlertDialog.
        activity.findViewById(R.id.id_et_location).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is expected to hold the province, city and area NumberPickers as its
        // first three children, in that order. positions therefore needs at least three entries.
        ViewGroup columns = (ViewGroup) shadowOf(picker).getView();
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) columns.getChildAt(i)).setValue(positions[i]);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesNicknameGenderAndLocationToTheUser() {
        LoginActivityTest.signIn("13800138000");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.id_et_nick_name)).setText("王医生");
        activity.findViewById(R.id.id_et_gender).performClick();
        // Item 1 of the gender list is expected to be stored as gender 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Positions 0, 0, 1 pick the first province, its first city and that city's second area,
        // which should give the three names asserted below.
        pickLocation(activity, 0, 0, 1);
        // Called directly with a null view rather than through a button click.
        activity.uploadUserInfo(null);

        assertTrue(activity.isFinishing());
        User user = BmobUser.getCurrentUser(User.class);
        assertEquals("王医生", user.getNickname());
        assertEquals(Integer.valueOf(2), user.getGender());
        assertEquals("广东省", user.getProvince());
        assertEquals("广州市", user.getCity());
        assertEquals("越秀区", user.getArea());
    }

    @Test
    public void savesAnEmptyLocationAndACityWithoutAreas() {
        LoginActivityTest.signIn("13800138000");
        UserInfoActivity empty = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        empty.uploadUserInfo(null);
        assertTrue(empty.isFinishing());
        // With no location chosen, the province is saved as the empty string, not null.
        assertEquals("", BmobUser.getCurrentUser(User.class).getProvince());

        UserInfoActivity noArea = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Positions 0, 1, 0 select the second city of the first province, whose area is expected
        // to be saved as empty.
        pickLocation(noArea, 0, 1, 0);
        noArea.uploadUserInfo(null);
        assertTrue(noArea.isFinishing());
        User user = BmobUser.getCurrentUser(User.class);
        assertEquals("东莞市", user.getCity());
        assertEquals("", user.getArea());
    }
}
