package cn.bmob.v3.update;

import android.content.Context;
import android.util.Log;

/**
 * Part of the Bmob SDK stand-in (see cn.bmob.v3.Bmob): the app-update check. No newer version is
 * ever published here, so it only logs.
 */
public class BmobUpdateAgent {
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.d("BmobUpdateAgent", "update only on Wi-Fi: " + onlyWifi);
    }

    public static void update(Context context) {
        Log.d("BmobUpdateAgent", "no newer version of " + context.getPackageName());
    }
}
