/*
 * Sends an appointment reminder either as an SMS draft in the system messaging app or as a WeChat
 * text message through the WeChat Open SDK. Both paths read the template saved under "REMINDER" in
 * shared preferences, fall back to a string resource, and replace the placeholder with the given
 * time. The WeChat path goes through the static wxApi, so registerWxApp must run before
 * shareReminderToWeChat, and detachWxApi releases that handle.
 */
package com.first.prescriptionm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareUtils {
    /**
     * Shared by every caller; null until registerWxApp runs and again after detachWxApi.
     */
    private static IWXAPI wxApi = null;

    public static void detachWxApi() {
    	if (wxApi != null) {
    		wxApi.detach();
    		wxApi = null;
    	}
    }

    public static void registerWxApp(Context context) {
    	String appId = "YOUR_WECHAT_APP_ID";
    	wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    /*
    * invoke system application to send sms reminder
    * */
    public static void sendSmsReminder(String phoneNumber, String time, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prescriptionm_preferences", Context.MODE_MULTI_PROCESS);
        String content = sharedPreferences.getString("REMINDER", context.getResources().getString(R.string.reminder_content_template));
        // Every occurrence of the literal placeholder is replaced; a template without it is sent
        // unchanged.
        content = content.replace("----年--月--日", time);

        // ACTION_SENDTO with an smsto: Uri opens a message composer addressed to the number, with
        // the body in the "sms_body" extra; the user still has to send it.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    public static void shareReminderToWeChat(String time, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prescriptionm_preferences", Context.MODE_MULTI_PROCESS);
        String content = sharedPreferences.getString("REMINDER", context.getResources().getString(R.string.reminder_content_template));

        content = content.replace("----年--月--日", time);
        
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp labels the request, and WXSceneSession sends it to a chat conversation that
        // the user picks in WeChat.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
