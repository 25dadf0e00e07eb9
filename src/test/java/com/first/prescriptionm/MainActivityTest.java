/*
 * Drives MainActivity under Robolectric and checks which tab it opens on, where the home buttons
 * lead, and how sign-in and the paid period gate the add buttons. Each test first sets shared
 * state through the helper test classes: signing in, inserting prescriptions or setting a period.
 * It then starts the activity with start, which grants permissions and drains the main looper so
 * posted work has run. page, startedBy and latestDialog read the outcome: the pager's tab, the
 * class of the activity a button launched, and the dialog last shown.
 */
package com.first.prescriptionm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.patient.PatientAddActivity;
import com.first.prescriptionm.patient.PatientScreensTest;
import com.first.prescriptionm.payment.PaymentActivity;
import com.first.prescriptionm.user.LoginActivityTest;
import com.first.prescriptionm.user.User;
import com.first.prescriptionm.user.UserUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Grants the three runtime permissions before the activity is built, so it starts as if the
     * user had already allowed them. setup() takes it through create, start, resume and visible,
     * and the idle afterwards runs anything it posted to the main looper during start-up.
     */
    private static MainActivity start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the ViewPager's current index. The tests treat 0 as the home tab, 1 as the patients
     * tab and 2 as the me tab.
     */
    private static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /**
     * Clicks the button and takes the next started intent off Robolectric's queue, so each call
     * sees only what that click launched. It returns null when the click started nothing, as when
     * a dialog is shown instead.
     */
    private static String startedBy(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Null until some dialog has been shown in the current test, because Robolectric clears its
     * record between tests.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void signedOutStartsOnTheMeTabAndTheOtherTabsAskToSignIn() {
        // With nobody signed in, the activity must open on tab 2, with the pager and the bottom
        // bar agreeing and no prompt shown yet.
        MainActivity activity = start(new Intent());
        assertEquals(2, page(activity));
        assertEquals(2, ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
        assertNull(latestDialog());

        ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        // Selecting tab 1 while signed out must raise a prompt rather than switch tabs. Confirming
        // the prompt leaves the pager on tab 2.
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page(activity));
    }

    @Test
    public void signedInStartsOnTheHomeTabWhoseButtonsReachTheirScreens() {
        // Signing in before the activity is built makes it open on tab 0 with no prompt.
        LoginActivityTest.signIn("13800138000");
        MainActivity activity = start(new Intent());
        assertEquals(0, page(activity));
        assertNull(latestDialog());

        // Each button is checked through startedBy, which consumes the launched intent, so none of
        // the four checks can see another's launch.
        assertEquals(SearchResultActivity.class.getName(), startedBy(activity, R.id.bt_see_all));
        assertEquals(PrescriptionSearchActivity.class.getName(), startedBy(activity, R.id.bt_search));
        assertEquals(PatientAddActivity.class.getName(), startedBy(activity, R.id.bt_add_patient));
        assertEquals(PrescriptionAddActivity.class.getName(), startedBy(activity, R.id.bt_add_prescription));
        // The patients button switches tabs instead of launching anything, moving the pager to 1.
        activity.findViewById(R.id.bt_see_patients).performClick();
        assertEquals(1, page(activity));

        // Back from tab 1 returns to tab 0 and must not finish the activity.
        activity.onBackPressed();
        assertEquals(0, page(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSignInExtraOpensTheMeTab() {
        LoginActivityTest.signIn("13800138000");
        // The start_login_page extra overrides the signed-in default of tab 0.
        MainActivity activity = start(new Intent().putExtra("start_login_page", true));
        assertEquals(2, page(activity));
    }

    @Test
    public void pastFiftyPrescriptionsTheAddButtonsNeedAPaidPeriod() {
        // 51 rows puts the count one past the fifty that the test name gives as the point where
        // adding needs a paid period.
        UserUtilTest.insertPrescriptions(51);
        MainActivity activity = start(new Intent());

        // Signed out: the sign-in prompt, and no add screen.
        ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        // Selecting tab 0 while signed out raises the sign-in prompt. It is dismissed so that the
        // next assertion reads a fresh dialog.
        latestDialog().dismiss();
        // While signed out, the add button launches nothing and shows the ask_user_login prompt
        // instead.
        assertNull(startedBy(activity, R.id.bt_add_prescription));
        assertEquals(activity.getString(R.string.ask_user_login), shadowOf(latestDialog()).getMessage().toString());

        // Never paid: the payment screen.
        User user = LoginActivityTest.signIn("13800138000");
        // Signing in after the activity has started still takes effect, so the gate reads sign-in
        // state at click time. With no period at all, the button goes to PaymentActivity.
        assertEquals(PaymentActivity.class.getName(), startedBy(activity, R.id.bt_add_patient));

        // Ended: the out-of-date dialog with the old period, then payment.
        String ended = UserUtilTest.day(-366) + "-" + UserUtilTest.day(-1);
        // A period is stored as two day strings joined by '-'. This one runs from 366 days ago to
        // yesterday, so it has already ended.
        UserUtilTest.setPeriod(user, ended);
        assertNull(startedBy(activity, R.id.bt_add_prescription));
        AlertDialog outOfDate = latestDialog();
        // The out-of-date message must quote the period's last day, yesterday.
        assertTrue(shadowOf(outOfDate).getMessage().toString().contains(UserUtilTest.day(-1)));
        outOfDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the out-of-date dialog and running the looper must launch PaymentActivity.
        assertEquals(PaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Valid: the add screens.
        UserUtilTest.setPeriod(user, UserUtilTest.day(-10) + "-" + UserUtilTest.day(355));
        // A period from ten days ago to 355 days ahead covers today, so both buttons open their
        // add screens.
        assertEquals(PatientAddActivity.class.getName(), startedBy(activity, R.id.bt_add_patient));
        assertEquals(PrescriptionAddActivity.class.getName(), startedBy(activity, R.id.bt_add_prescription));
    }

    @Test
    public void theDeleteBroadcastReloadsThePatients() throws InterruptedException {
        LoginActivityTest.signIn("13800138000");
        Patient patient = new Patient(null, "张三", 0L, 1, "13800000000");
        PrescriptionRepository.insertPatient(patient);
        MainActivity activity = start(new Intent());
        activity.findViewById(R.id.bt_see_patients).performClick();
        // A patient inserted before start must be listed once the patients tab is opened;
        // waitForRows polls until the container shows exactly one row.
        PatientScreensTest.waitForRows(activity, R.id.fm_patient_list_container, 1);

        // The row is removed from storage directly, without touching the screen, so only the
        // delete broadcast that follows can make the list reload and show zero rows.
        PrescriptionRepository.deletePatient(patient.getId());
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("com.first.prescription.action.delete_prescription"));
        PatientScreensTest.waitForRows(activity, R.id.fm_patient_list_container, 0);
    }

    @Test
    public void theGuideShowsOnTheFirstTwoStartsOnly() {
        // Three starts within one test share stored state. The guide view, looked up across the
        // whole window, must appear on the first two starts and be absent on the third.
        assertNotNull(start(new Intent()).getWindow().getDecorView().findViewById(R.id.tv_guide));
        assertNotNull(start(new Intent()).getWindow().getDecorView().findViewById(R.id.tv_guide));
        assertNull(start(new Intent()).getWindow().getDecorView().findViewById(R.id.tv_guide));
    }
}
