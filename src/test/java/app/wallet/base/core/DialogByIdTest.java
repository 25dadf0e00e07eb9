/*
 * Checks that EventReporter.showDialog turns a dialog id into the right dialog on a BaseActivity:
 * 0 gives a WaitDialog, 12 a ConfirmDialog and 23 a PhoneLinkDialog. Each test shows the dialog,
 * looks up its views by resource name and drives them.
 */
package app.wallet.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.spanhelp.PhoneLinkDialog;
import pay.keyboard.ConfirmDialog;
import pay.util.EventReporter;
import pay.wallet.base.ui.dialog.WaitDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogByIdTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    /**
     * Resolves the id name in the activity's package; T is inferred from the caller, so a
     * mismatched view type fails with ClassCastException at the call site.
     */
    private <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * The idle runs any posted show before getLatestDialog reads the last dialog shown.
     */
    private Dialog show(int id, String message) {
        EventReporter.showDialog(activity, id, message);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void waitDialogShowsItsMessageUntilDismissed() {
        Dialog dialog = show(0, "Paying...");
        assertTrue(dialog instanceof WaitDialog);
        assertEquals("Paying...", this.<TextView>view(dialog, "dialog_msg").getText().toString());
        EventReporter.dismissDialog(activity, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogHasBothButtonsAndCancelCloses() {
        // Shown with an empty message, which setMessage then replaces.
        Dialog dialog = show(12, "");
        assertTrue(dialog instanceof ConfirmDialog);
        ((ConfirmDialog) dialog).setMessage("Card declined");
        assertEquals("Card declined", this.<TextView>view(dialog, "dialog_msg").getText().toString());
        Button cancel = view(dialog, "negative_btn");
        assertEquals("OK", this.<Button>view(dialog, "positive_btn").getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancel is visible, and a click on it dismisses the dialog.
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smsHelpDialogDialsTheServiceNumber() {
        Dialog dialog = show(23, "");
        assertTrue(dialog instanceof PhoneLinkDialog);
        assertEquals("Didn't get the SMS code?", this.<TextView>view(dialog, "dialog_msg").getText().toString());
        TextView phone = view(dialog, "ebpay_dialog_spare1");
        Spanned text = (Spanned) phone.getText();
        // Calls the first clickable span directly, as a tap on the number would; the intent it
        // starts is then read back from the application's shadow.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(phone);
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
