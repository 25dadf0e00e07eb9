/*
 * Holds one lazily created instance, built under a class lock with a second null check so that two
 * threads racing on the first call still end up sharing one object.
 */
package account.login;

public final class LoginCache {
    private static LoginCache instance;

    private LoginCache() {
    }

    public static LoginCache getInstance() {
        if (instance == null) {
            synchronized (LoginCache.class) {
                if (instance == null) {
                    instance = new LoginCache();
                }
            }
        }
        return instance;
    }
}
