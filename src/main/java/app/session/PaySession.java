/*
 * Process-wide holder of the host's cancel callback: start sets it for a payment, getCallback
 * reads it, and clear drops it, as ErrorHandler does when a payment ends.
 */
package app.session;

/**
 * The running payment's session: what to tell the host when a flow ends without paying.
 */
public class PaySession {

    public interface Callback {
        void onCancel();
    }

    private static PaySession instance;

    private Callback callback;

    /**
     * Created on the first call; synchronized so two threads cannot make two instances.
     */
    public static synchronized PaySession getInstance() {
        if (instance == null) {
            instance = new PaySession();
        }
        return instance;
    }

    /**
     * A second start replaces the earlier callback.
     */
    public void start(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void clear() {
        callback = null;
    }
}
