package cn.bmob.v3;

import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Part of the Bmob SDK stand-in (see Bmob): no SMS leaves the device. A requested code is random,
 * kept in the "_SMS" table (one live code per phone) and written to the log under the tag
 * "BmobSMS"; a login takes it once.
 */
public class BmobSMS {
    private static final SecureRandom random = new SecureRandom();

    /**
     * The listener is called before this returns, unlike Bmob, which answers after its server has
     * sent the SMS.
     */
    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        if (TextUtils.isEmpty(phone)) {
            listener.done(null, new BmobException(301, "phone number is empty"));
            return;
        }
        try {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            int smsId = random.nextInt(Integer.MAX_VALUE);
            JsonObject codes = Bmob.readTable("_SMS");
            codes.addProperty(phone, code);
            Bmob.writeTable("_SMS", codes);
            Log.i("BmobSMS", "SMS " + smsId + " (" + template + ") to " + phone + ", code: " + code);
            listener.done(smsId, null);
        } catch (BmobException e) {
            listener.done(null, e);
        }
    }

    /** Takes the phone's code if it equals the given one, else refuses. */
    static void verify(String phone, String code) throws BmobException {
        JsonObject codes = Bmob.readTable("_SMS");
        JsonElement kept = codes.get(phone);
        if (kept == null || !kept.getAsString().equals(code)) {
            throw new BmobException(207, "wrong SMS code");
        }
        codes.remove(phone);
        Bmob.writeTable("_SMS", codes);
    }
}
