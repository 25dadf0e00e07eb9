package payserver;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service on the pay server: a plain page at /login and /reg whose form
 * signs in any name with a password. It sets the BDUSS cookie to a new token and goes back to the
 * page named by "u". The pay server takes the tokens it issued; a token it didn't issue has expired.
 */
public class SignInRoutes {

    public static final int ERROR_SIGN_IN_EXPIRED = 100035;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    SignInRoutes(PayServer server) {
        server.handle("/login", this::signIn);
        server.handle("/reg", this::signIn);
    }

    /** A request without a token is the host's own payer, who isn't asked to sign in. */
    boolean accepts(String token) {
        return token == null || tokens.contains(token);
    }

    private PayServer.Response signIn(PayServer.Request request) throws IOException {
        String returnUrl = request.params.get("u");
        if ("POST".equals(request.method) && !isEmpty(request.params.get("username"))
                && !isEmpty(request.params.get("password"))) {
            String token = new BigInteger(128, new SecureRandom()).toString(16);
            tokens.add(token);
            PayServer.Response response = new PayServer.Response(302, "text/plain", new byte[0]);
            response.headers.put("Set-Cookie", "BDUSS=" + token + "; Path=/");
            response.headers.put("Location", returnUrl);
            return response;
        }
        return new PayServer.Response(200, "text/html", "<html><head><title>Sign in</title></head><body>"
                + "<form method=\"post\" action=\"" + request.path + "\">"
                + "<input type=\"hidden\" name=\"u\" value=\"" + escape(returnUrl) + "\">"
                + "<p>Name <input name=\"username\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
