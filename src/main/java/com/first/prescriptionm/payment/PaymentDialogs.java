/*
 * Asks the user to confirm paying for a validity period and, on confirm, opens PaymentActivity.
 * showDelayDateDialog opens it in extension mode, so the new period continues from the stored one;
 * showOutOfDateDialog shows the expired bounds and starts a fresh period. Cancelling either dialog
 * leaves everything unchanged.
 */
package com.first.prescriptionm.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.first.prescriptionm.R;

public class PaymentDialogs {
    /**
     * REORDER_TO_FRONT brings an existing PaymentActivity forward instead of stacking a new one.
     * The delay extra is added only when isDelay is true, and it is the exact value
     * PaymentActivity checks.
     */
    public void startPayment(Context context, boolean isDelay) {
        Intent intent = new Intent();
        intent.setClass(context, PaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (isDelay) {
            intent.putExtra("intent_payment_type", "payment_for_delay_date");
        }
        context.startActivity(intent);
    }

    public void showDelayDateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // With no arguments, String.format only resolves escapes such as %% in the template.
        String content = String.format(context.getResources()
                .getString(R.string.ask_user_renewal_fee_delay_date));

        builder.setTitle(R.string.pay_for_valid_date);
        builder.setIcon(R.drawable.ic_monetization_on_black_24dp);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPayment(context, true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    public void showOutOfDateDialog(String begin, String end, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // begin and end fill the two placeholders of the expiry message.
        String content = String.format(context.getResources()
                .getString(R.string.ask_user_renewal_fee_out_of_date), begin, end);

        builder.setTitle(R.string.out_of_date_warning);
        builder.setIcon(R.drawable.ic_warning_black_24dp);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPayment(context, false);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // renew date later
            }
        });

        builder.show();
    }

}
