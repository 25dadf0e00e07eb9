package cn.beecloud.entity;

/** Part of the BeeCloud stand-in (see cn.beecloud.BCPay): the payment channels the app uses. */
public class BCReqParams {
    public enum BCChannelTypes {
        ALI_APP,
        WX_APP
    }
}
