/*
 * Receives the outcome of a login request: either an error code and message, or a login type and
 * token.
 */
package account.login;

public interface LoginCallback {
    void onError(int code, String message);

    void onResult(int loginType, String token);
}
