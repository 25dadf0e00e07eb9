/*
 * Tracker listener that LoginSession.setProvider registers; its constructor takes the session but
 * does not keep it.
 */
package account.login;

import pay.util.Tracker;

class LoginListenerAdapter implements Tracker.Listener {
    LoginListenerAdapter(LoginSession loginSession) {
    }
}
