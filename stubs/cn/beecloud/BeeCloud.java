package cn.beecloud;

/**
 * Stand-in for the BeeCloud payment SDK (a billing service no registry serves), only the members
 * the app calls. No payment is ever taken here: see BCPay.
 */
public class BeeCloud {
    /**
     * Empty here, unlike BeeCloud, which keeps the id and secret for its later requests.
     */
    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
