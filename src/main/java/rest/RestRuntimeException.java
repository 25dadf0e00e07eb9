package rest;

public class RestRuntimeException extends RuntimeException {


    public RestRuntimeException(String msg) {
        super(msg);
    }


    public RestRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }


    /**
     * With a cause, the message becomes "msg; rest exception is <cause>", e.g. "I/O error: x; rest
     * exception is java.io.IOException: x". Without a cause the message is returned as is,
     * possibly null.
     */
    private static String buildMessage(String message, Throwable cause) {
        if (cause != null) {
            StringBuilder sb = new StringBuilder();
            if (message != null) {
                sb.append(message).append("; ");
            }
            sb.append("rest exception is ").append(cause);
            return sb.toString();
        } else {
            return message;
        }
    }

    /**
     * True when this exception or any throwable in its cause chain is an instance of
     * exceptionType. A null exceptionType gives false.
     */
    @SuppressWarnings("unchecked")
    public boolean isCausedBy(Class exceptionType) {

        if (exceptionType == null) {
            return false;
        }

        if (exceptionType.isInstance(this)) {
            return true;
        }

        Throwable cur = getCause();
        if (cur == this) {
            return false;
        } else if (cur instanceof RestRuntimeException) {
            return ((RestRuntimeException)cur).isCausedBy(exceptionType);
        }

        for (;;) {
            if (cur == null) {
                break;
            }
            if (exceptionType.isInstance(cur)) {
                return true;
            }
            // A throwable that reports itself as its cause ends the walk instead of looping
            // forever.
            if (cur.getCause() == cur) {
                break;
            }
            cur = cur.getCause();
        }

        return false;
    }



    /**
     * Return a detailed message for this {@link RestRuntimeException},
     * including a rest exception if set.
     */
    public String getMessage() {
        return buildMessage(super.getMessage(), getCause());
    }

}
