/*
 * Turns a text view into a resend button with a countdown. start() saves the current label,
 * disables the view and runs a CountDownTimer that rewrites the label each second from the
 * resend_sms_code string. When the timer ends, it restores the saved label and enables the view
 * again. setCountDownMillis must come before start, because the duration is read only when the
 * timer is created.
 */
package com.first.prescriptionm.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.first.prescriptionm.R;

/**
 * A clickable text that, once started, is disabled and counts the seconds down, then shows its
 * text again.
 */
public class CountDownTextView extends TextView {
    private long countDownMillis;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownMillis(long countDownMillis) {
        this.countDownMillis = countDownMillis;
    }

    public void start() {
        // Captured before the first tick replaces the text, so onFinish can put the original label
        // back.
        final CharSequence text = getText();
        // Stays disabled while counting, so a click cannot start a second timer over the first.
        setEnabled(false);
        new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 59,999 ms left shows 59.
                setText(getContext().getString(R.string.resend_sms_code, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        }.start();
    }
}
