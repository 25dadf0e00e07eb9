package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

/**
 * Part of the BeeCloud stand-in (see cn.beecloud.BCPay): how a payment ended, "SUCCESS",
 * "CANCEL", "FAIL" or "UNKNOWN", with the error code, message and detail.
 */
public class BCPayResult implements BCResult {
    private final String result;
    private final Integer errCode;
    private final String errMsg;
    private final String detailInfo;

    public BCPayResult(String result, Integer errCode, String errMsg, String detailInfo) {
        this.result = result;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.detailInfo = detailInfo;
    }

    public String getResult() {
        return result;
    }

    public Integer getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getDetailInfo() {
        return detailInfo;
    }
}
