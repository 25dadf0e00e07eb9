/*
 * Wraps a pluggable LoginProvider as a process-wide singleton and answers login queries through
 * it. getBduss and getLoginType first look in a map that the provider may expose through a
 * no-argument getLoginData method found by reflection. When that map has no usable value, they
 * fall back on the provider's own deprecated getters. Without a provider, queries return "", 0 or
 * false, and a login request fails at once with code -1. setProvider must run before any query can
 * reach a provider.
 */
package account.login;

import android.text.TextUtils;

import pay.util.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class LoginSession {
    private static LoginSession instance;
    private LoginProvider provider;

    /**
     * Creating the session also creates the LoginCache singleton.
     */
    private LoginSession() {
        LoginCache.getInstance();
    }

    public static LoginSession getInstance() {
        if (instance == null) {
            instance = new LoginSession();
        }
        return instance;
    }

    public Map getLoginData() {
        LoginProvider loginProvider = this.provider;
        if (loginProvider != null) {
            Class<?> clazz = loginProvider.getClass();
            try {
                // getDeclaredMethod sees only methods declared on the provider's own class, not
                // inherited ones, so a provider without its own getLoginData makes this method
                // return null.
                Method method = clazz.getDeclaredMethod("getLoginData");
                if (method == null) {
                    return null;
                }
                Object result = null;
                // invocation failures leave the result null
                try {
                    result = method.invoke(this.provider);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
                if (result == null) {
                    return null;
                }
                // A result that is not a Map also ends in null.
                if (result instanceof Map) {
                    return (Map) result;
                }
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
        return null;
    }

    public String getBduss() {
        if (this.provider != null) {
            String bduss = null;
            Map map = getInstance().getLoginData();
            if (map != null) {
                bduss = (String) map.get("pass_bduss");
            }
            // A missing or empty map value falls back to the provider. For example, a map holding
            // "" under pass_bduss returns provider.getBduss().
            return TextUtils.isEmpty(bduss) ? this.provider.getBduss() : bduss;
        }
        return "";
    }

    public int getLoginType() {
        if (this.provider != null) {
            Map map = getInstance().getLoginData();
            if (map != null) {
                // The login type is read as a string. If the map holds a non-String value there,
                // this cast throws ClassCastException.
                String loginTypeStr = (String) map.get("loginType");
                if (!TextUtils.isEmpty(loginTypeStr)) {
                    try {
                        // A non-numeric value such as "abc" makes parseInt throw. The exception is
                        // swallowed and the provider's own login type is returned instead.
                        return Integer.parseInt(loginTypeStr);
                    } catch (Exception e) {
                    }
                }
            }
            return this.provider.getLoginType();
        }
        return 0;
    }

    public void setProvider(LoginProvider provider) {
        this.provider = provider;
        // Each call registers a fresh listener with Tracker.
        Tracker.setListener(new LoginListenerAdapter(this));
    }

    public boolean isLoggedIn() {
        LoginProvider loginProvider = this.provider;
        if (loginProvider != null) {
            return loginProvider.isAvailable();
        }
        return false;
    }

    public void requestLogin(LoginCallback callback) {
        LoginProvider loginProvider = this.provider;
        if (loginProvider != null) {
            loginProvider.requestLogin(callback);
        } else {
            // With no provider the callback fails at once, so callback must not be null here.
            callback.onError(-1, "");
        }
    }
}
