package cn.beecloud.async;

/** Part of the BeeCloud stand-in (see cn.beecloud.BCPay): the answer to a request. */
public interface BCCallback {
    void done(BCResult result);
}
