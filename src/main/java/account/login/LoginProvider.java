/*
 * Pluggable source of login state that LoginSession delegates to and falls back on.
 */
package account.login;

public interface LoginProvider {
    boolean isAvailable();

    @Deprecated
    String getBduss();

    @Deprecated
    int getLoginType();

    void requestLogin(LoginCallback loginCallback);
}
