package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.LogInListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the Bmob SDK stand-in (see Bmob): a user of the "_User" table. The signed-in user's
 * objectId is kept in the preferences "bmob".
 */
public class BmobUser extends BmobObject {
    private String username;
    private String mobilePhoneNumber;

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    private static SharedPreferences session() {
        return Bmob.getApplicationContext().getSharedPreferences("bmob", Context.MODE_PRIVATE);
    }

    /** The signed-in user read as the given class, or null when no one is signed in. */
    public static <T> T getCurrentUser(Class<T> type) {
        String objectId = session().getString("currentUser", null);
        if (objectId == null) {
            return null;
        }
        try {
            JsonElement row = Bmob.readTable("_User").get(objectId);
            return row == null ? null : Bmob.gson.fromJson(row, type);
        } catch (BmobException e) {
            return null;
        }
    }

    public static boolean isLogin() {
        return getCurrentUser(BmobUser.class) != null;
    }

    public static void logOut() {
        session().edit().remove("currentUser").apply();
    }

    /**
     * Reads the stored row, while Bmob fetches the user from its server and refreshes its cached
     * copy.
     */
    public static void fetchUserInfo(FetchUserInfoListener<BmobUser> listener) {
        BmobUser user = getCurrentUser(BmobUser.class);
        if (user == null) {
            listener.done(null, new BmobException(211, "no signed-in user"));
        } else {
            listener.done(user, null);
        }
    }

    /**
     * Checks the SMS code sent to the phone, signs up a user of the listener's class with that
     * phone as username when there is none yet, and signs that user in.
     */
    public static <T> void signOrLoginByMobilePhone(String phone, String smsCode, LogInListener<T> listener) {
        Class<T> type = Bmob.typeOf(listener);
        try {
            BmobSMS.verify(phone, smsCode);
            String objectId = null;
            for (Map.Entry<String, JsonElement> row : Bmob.readTable("_User").entrySet()) {
                JsonObject fields = row.getValue().getAsJsonObject();
                if (fields.has("mobilePhoneNumber") && phone.equals(fields.get("mobilePhoneNumber").getAsString())) {
                    objectId = row.getKey();
                }
            }
            if (objectId == null) {
                BmobUser user = (BmobUser) type.getDeclaredConstructor().newInstance();
                user.username = phone;
                user.mobilePhoneNumber = phone;
                user.insert();
                objectId = user.getObjectId();
            }
            session().edit().putString("currentUser", objectId).apply();
            listener.done(getCurrentUser(type), null);
        } catch (BmobException e) {
            listener.done(null, e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
