package cn.beecloud.async;

/** Part of the BeeCloud stand-in (see cn.beecloud.BCPay): any answer of the SDK. */
public interface BCResult {
}
