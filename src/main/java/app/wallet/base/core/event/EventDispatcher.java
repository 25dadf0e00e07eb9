/*
 * Process-wide dispatcher whose post writes an event's key to the log at info level; only the key
 * reaches the log.
 */
package app.wallet.base.core.event;

import pay.util.LogUtil;

/**
 * Announces the SDK's events (such as a finished transfer) to the log.
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * An inner, non-static class, so an event is made through an instance, for example
     * EventDispatcher.getInstance().new Event(key, data).
     */
    public class Event {
        public final String key;
        public final Object data;

        public Event(String key, Object data) {
            this.key = key;
            this.data = data;
        }
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Event event) {
        LogUtil.logInfo("EventDispatcher", event.key);
    }
}
