/*
 * Checks that UserUtil.getUserType gives four different answers as the prescription count and the
 * signed-in user's paid period change. The steps in the one test build on each other and must keep
 * their order. With 50 prescriptions the type is still the default, and a 51st makes it never-paid
 * whether signed out or in. The user's period is then set first to one that ended yesterday and
 * then to one that ends today.
 */
package com.first.prescriptionm.user;

import static org.junit.Assert.assertEquals;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.payment.PaymentTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/** The licence rules that the gate of MainActivity.onAddPatient/onAddPrescription tells apart. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

    /** The day that is the given number of days from today, as "yyyy/MM/dd". */
    public static String day(int days) {
        // Calendar.add rolls months and years as needed, so day(-366) always lands in the previous
        // year. The date uses the default locale and time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    public static void setPeriod(User user, String period) {
        user.setPeriod(period);
        // The listener is empty, so getUserType sees the new period only if update has finished by
        // the time it returns.
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
    }

    public static void insertPrescriptions(int count) {
        for (int i = 0; i < count; i++) {
            // The number field is a fixed prefix plus the loop index, so every row inserted in one
            // call has a different number. All other fields are the same for every row.
            PrescriptionRepository.insertPrescription(new Prescription(null, "2026010109000" + i, "张三", 100L, null,
                    "感冒", null, null, 1L));
        }
    }

    @Test
    public void tellsFreeNeverPaidExpiredAndValidApart() {
        insertPrescriptions(50);
        int free = UserUtil.getUserType();
        assertEquals(PaymentTypes.defaultType, free);

        insertPrescriptions(1);
        int signedOut = UserUtil.getUserType();
        assertEquals(PaymentTypes.TYPE_NEVER_PAYED, signedOut);
        User user = LoginActivityTest.signIn("13800138000");
        assertEquals(PaymentTypes.TYPE_NEVER_PAYED, UserUtil.getUserType());

        // A period from 366 days ago to yesterday has ended, so the type is expected to be out of
        // date.
        setPeriod(user, day(-366) + "-" + day(-1));
        int expired = UserUtil.getUserType();
        assertEquals(PaymentTypes.TYPE_OUT_OF_DATE_PAYED, expired);

        // A period ending today is expected to count as still valid, which means the end day
        // itself is included.
        setPeriod(user, day(-364) + "-" + day(0));
        int valid = UserUtil.getUserType();
        assertEquals(PaymentTypes.TYPE_PERIOD_PAYED, valid);
        // A set of the four results having size 4 proves that no two of the categories share a
        // value.
        assertEquals(4, new HashSet<>(Arrays.asList(free, signedOut, expired, valid)).size());
    }
}
