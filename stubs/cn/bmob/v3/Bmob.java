package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob cloud backend SDK (not served by any registry): the app's users, objects
 * and files are kept on the device instead of on Bmob's servers. Only the members the app calls.
 */
public class Bmob {
    private static Context context;
    private static String applicationId;

    public static void initialize(Context context, String applicationId) {
        Bmob.context = context.getApplicationContext();
        Bmob.applicationId = applicationId;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
