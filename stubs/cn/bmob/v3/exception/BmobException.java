package cn.bmob.v3.exception;

/** Part of the Bmob SDK stand-in (see cn.bmob.v3.Bmob): an error with Bmob's error code. */
public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
