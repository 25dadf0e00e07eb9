/*
 * Static helpers for the current Bmob user's paid period. getPeriodStatus sorts the user into
 * never paid, paid and still valid, or out of date, by comparing the end of the "start-end" period
 * with today. getUserType applies that check only when more than 50 prescriptions are stored.
 * refreshUserInfo refetches the user from the server.
 */
package com.first.prescriptionm.user;

import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;

import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.DateUtils;
import com.first.prescriptionm.payment.PaymentTypes;

import java.text.ParseException;

public class UserUtil {

    /**
     * Up to 50 stored prescriptions give PaymentTypes.defaultType. From 51 on, the period status
     * decides.
     */
    public static int getUserType(){
        int type = PaymentTypes.defaultType;
        if(PrescriptionRepository.loadAllPrescriptions().size() > 50){
            type = getPeriodStatus();
        }
        return type;
    }

    /**
     * Returns never paid when no user is logged in or the period is empty. Otherwise only the end
     * date matters; the start part is only logged.
     */
    public static int getPeriodStatus(){
        int status = PaymentTypes.TYPE_NEVER_PAYED;
        User user = BmobUser.getCurrentUser(User.class);
        if(user == null){
            return status;
        }
        String validPeriod = user.getPeriod();
        if(TextUtils.isEmpty(validPeriod)){
            status = PaymentTypes.TYPE_NEVER_PAYED;
            Log.d("UserUtil", "TYPE_NEVER_PAYED");
            return status;
        }
        Log.d("UserUtil", "period:" + validPeriod);

        StringBuffer start = new StringBuffer();
        StringBuffer end = new StringBuffer();
        Period.splitPeriod(validPeriod, start, end);
        Log.d("UserUtil", "start:" + start);
        Log.d("UserUtil", "end:" + end);

        // If the end part is missing or fails to parse, this stays 0. That falls below today's
        // value whenever today parses, which gives out of date.
        long endMillis = 0;
        try {
            endMillis = DateUtils.parseToMillis(end.toString(), "yyyy/MM/dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long nowMillis = 0;
        try {
            // Today is formatted and parsed back with the same pattern, so the time of day drops
            // out. An end date equal to today still counts as paid.
            String now = DateUtils.formatToday("yyyy/MM/dd");
            nowMillis = DateUtils.parseToMillis(now, "yyyy/MM/dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String log = "";
        if(endMillis >= nowMillis){
            status = PaymentTypes.TYPE_PERIOD_PAYED;
            log = "TYPE_VALID_PAYED";
        } else {
            status = PaymentTypes.TYPE_OUT_OF_DATE_PAYED;
            log = "TYPE_OUT_OF_DATE_PAYED";
        }
        Log.d("UserUtil", log);
        return status;
    }

    public static String getPeriod(){
        User user = BmobUser.getCurrentUser(User.class);
        if(user == null){
            return null;
        }
        String validPeriod = user.getPeriod();
        return validPeriod;
    }

    /**
     * Fetches asynchronously and only logs the result. A caller reading the cached user right
     * after this call may still see the old data.
     */
    public static void refreshUserInfo(){
        BmobUser.fetchUserInfo(new FetchUserInfoListener<BmobUser>() {
            @Override
            public void done(BmobUser updateUser, BmobException e) {
                if(e==null){
                    Log.d("UserUtil", "requestUserData sucess:" + BmobUser.getCurrentUser(User.class).toString());
                }else{
                    Log.e("error", e.getMessage());
                }
            }
        });
    }
}
