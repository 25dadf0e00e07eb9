/*
 * On each change in the SMS provider, onChange queries the inbox for the newest message from
 * deliverId dated no earlier than sentAt. It takes the first run of 4 to 8 digits from that
 * message and writes it into codeInput. Calling onSmsSent each time a new code is requested moves
 * the cutoff forward, so codes from earlier messages of the same sender are skipped.
 */
package com.wallet.pay.core.util.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the SMS code field from the newest incoming message of the sender that delivers the codes.
 */
public class SmsContentObserver extends ContentObserver {

    /**
     * In "code 482913, valid 5 min", find returns 482913; "5" is too short to match, and a
     * 10-digit run yields its first 8 digits.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    private final Activity activity;
    private final EditText codeInput;
    private String deliverId;
    private long sentAt;

    public SmsContentObserver(Activity activity, Handler handler, EditText codeInput, String deliverId) {
        super(handler);
        this.activity = activity;
        this.codeInput = codeInput;
        this.deliverId = deliverId;
        // Sets the cutoff at construction, so messages already in the inbox are ignored.
        onSmsSent();
    }

    public void updateDeliverId(String deliverId) {
        // Takes effect at the next change.
        this.deliverId = deliverId;
    }

    /** Only messages that arrive after this call are read. */
    public void onSmsSent() {
        sentAt = System.currentTimeMillis();
    }

    @Override
    public void onChange(boolean selfChange) {
        // Filters by sender and by the provider's date column, compared with sentAt in
        // milliseconds; sorting newest first puts the latest message at moveToFirst.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "body" }, "address = ? AND date >= ?",
                new String[] { deliverId, String.valueOf(sentAt) }, "date DESC");
        // query may return null, and then there is nothing to read.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find()) {
                    codeInput.setText(matcher.group());
                    // Moves the caret to the end of the filled code.
                    codeInput.setSelection(codeInput.length());
                }
            }
        } finally {
            // Closed in finally, even when reading the body throws.
            cursor.close();
        }
    }
}
