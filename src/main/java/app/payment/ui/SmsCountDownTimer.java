/*
 * Counts down the wait for another SMS code and, when it ends, has the owner reset its get-code
 * button; nothing happens on each tick.
 */
package app.payment.ui;

import android.os.CountDownTimer;

/**
 * The wait before another SMS code may be asked for; at its end the get-code button works again.
 */
class SmsCountDownTimer extends CountDownTimer {
    final PayBaseActivity owner;

    /**
     * Both durations are in milliseconds and go straight to CountDownTimer; nothing runs until the
     * caller calls start().
     */
    SmsCountDownTimer(PayBaseActivity owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        owner.resetGetCodeButton();
    }
}
