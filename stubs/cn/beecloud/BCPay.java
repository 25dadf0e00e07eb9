package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import java.util.Map;

/**
 * Part of the BeeCloud stand-in: no Alipay or WeChat app pays here, so every payment ends failed
 * ("FAIL"), on the main thread as the SDK answers. Only a test's own call to answerForTest makes
 * the following payments end with another result, such as "SUCCESS".
 */
public class BCPay {
    private static String testAnswer;

    /**
     * Not part of BeeCloud's BCPay; the value stays for all later payments, and setting it back to
     * null makes them end in "FAIL" again.
     */
    public static void answerForTest(String result) {
        testAnswer = result;
    }

    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static BCPay getInstance(Context context) {
        return new BCPay();
    }

    public static void detachWechat() {
    }

    public void reqPaymentAsync(PayParams payParams, final BCCallback callback) {
        final BCPayResult result = testAnswer != null
                ? new BCPayResult(testAnswer, 0, testAnswer, payParams.billNum)
                : new BCPayResult("FAIL", -1, "PAY_CHANNEL_UNAVAILABLE", "no " + payParams.channelType + " payment on this device");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    public static class PayParams {
        public BCReqParams.BCChannelTypes channelType;
        public String billTitle;
        public Integer billTotalFee;
        public String billNum;
        public String buyerId;
        public Map<String, String> optional;
    }
}
