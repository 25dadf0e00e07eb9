/*
 * Runs the wallet's sign-in page inside a payment that starts with an expired token. setUp starts
 * a WalletPayServer with a known password and balance, points WalletContext at it, and calls
 * PaymentApi.pay for a host activity with a callback that records the outcome in hostResult.
 * signInPage follows the started activities to WebLoginActivity and checks that it loads the
 * server's login URL while the host still has no result. The tests then sign in by posting the
 * page's form, set an old cookie on the login page itself, back out, try the default server's http
 * and https pages, and follow an sms: link with no app to take it.
 */
package wallet.login;

import static app.payment.ui.PayOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.android.pay.SafePay;
import com.pay.base.core.WalletContext;
import com.wallet.app.net.PaymentApi;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.payment.ui.PwdPayActivity;
import app.payment.ui.WelcomeActivity;
import pay.flow.PayManager;
import payserver.WalletPayServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private WalletPayServer server;
    private Activity host;
    /**
     * Stays empty until the host callback runs, so an empty string means the payment has neither
     * succeeded nor failed.
     */
    private final StringBuilder hostResult = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = WalletPayServer.start();
        server.setPassword("123456");
        server.setBalance("10000");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the wallet's requests at this local server for the tests that go through it.
        WalletContext.getInstance(host).setBaseUrl(server.getBaseUrl());
        // userType 0 with an expired token is expected to send the payment to the sign-in page
        // rather than to payment, which signInPage checks.
        Map<String, String> expired = new HashMap<String, String>();
        expired.put("userType", "0");
        expired.put("tokenValue", "expired-token");
        PaymentApi.getInstance().pay(host, "SP_NO=1001&ORDER_NO=A42&TOTAL_AMOUNT=1250&GOODS_NAME=Vitamin C",
                new PayManager.PayCallback() {
                    @Override
                    public void onSuccess(String orderId) {
                        hostResult.append("Paid: ").append(orderId);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        hostResult.append("Not paid (").append(errorCode).append(") ").append(errorMsg);
                    }
                }, expired);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The order is refused for the expired sign-in, and the sign-in page opens on the pay server. */
    private WebLoginActivity signInPage() throws InterruptedException {
        next(WelcomeActivity.class);
        WebLoginActivity page = next(WebLoginActivity.class);
        String loaded = shadowOf(page.webView).getLastLoadedUrl();
        // Passing the URL as the assertion message makes a failure show what was loaded.
        assertTrue(loaded, loaded.startsWith(server.getBaseUrl() + "/login?"));
        assertEquals("", hostResult.toString());
        return page;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void signingInOnThePageStoresTheCookieAndResumesThePayment() throws Exception {
        WebLoginActivity page = signInPage();

        // The page's form, sent as the web view would send it; the answer sets the cookie and goes back to "u".
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // Fetches the login page's HTML from the server, to find the form's action and the hidden
        // u field.
        String form = read((HttpURLConnection) new URL(url).openConnection());
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
        Matcher u = Pattern.compile("name=\"u\" value=\"([^\"]*)\"").matcher(form);
        // Both patterns must match, or the test stops here.
        assertTrue(action.find() && u.find());
        // The action may be relative, so it is resolved against the page URL.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
        // Redirects are not followed, so the 302, its Location and its Set-Cookie can all be read
        // from this answer.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("u=" + java.net.URLEncoder.encode(u.group(1), "UTF-8") + "&username=doctor&password=secret").getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        String location = post.getHeaderField("Location");
        String cookie = post.getHeaderField("Set-Cookie");
        // The token is the cookie value between BDUSS= and the first semicolon: from BDUSS=abc;
        // Path=/ it takes abc.
        String token = cookie.substring("BDUSS=".length(), cookie.indexOf(';'));
        // Stores the cookie for the redirect target, where the page's client is expected to read
        // it once that URL starts loading.
        CookieManager.getInstance().setCookie(location, cookie);
        WebView webView = page.webView;
        // Calls the client's onPageStarted directly, as the web view would when the redirect to u
        // begins.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);

        assertTrue(page.isFinishing());
        SafePay safePay = SafePay.getInstance();
        // Both stored copies are compared after SafePay.localDecrypt; the empty default stands for
        // a copy that was never written.
        assertEquals(token, safePay.localDecrypt(page.getSharedPreferences("cookie", 0).getString("bduss_cookie", "")));
        assertEquals(token, safePay.localDecrypt(page.getSharedPreferences("account", 0).getString("bduss", "")));

        // The payment starts over with the new sign-in, and the server takes it.
        next(WelcomeActivity.class);
        next(PwdPayActivity.class);
        assertEquals("", hostResult.toString());
    }

    @Test
    public void anOldCookieOnTheSignInPageItselfIsNotTakenForASignIn() throws Exception {
        WebLoginActivity page = signInPage();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // Sets a cookie on the login URL itself. Because the page starting is the login page, the
        // cookie is expected to be ignored and nothing stored.
        CookieManager.getInstance().setCookie(url, "BDUSS=old-token; Path=/");
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, url, null);

        assertFalse(page.isFinishing());
        assertEquals("", page.getSharedPreferences("cookie", 0).getString("bduss_cookie", ""));
    }

    @Test
    public void backingOutOfThePageReportsTheFailureToTheHost() throws Exception {
        WebLoginActivity page = signInPage();
        page.findViewById(page.getResources().getIdentifier("title_back", "id", page.getPackageName())).performClick();

        assertTrue(page.isFinishing());
        // Backing out reports error code -1 with a null message, and nothing else is started.
        assertEquals("Not paid (-1) null", hostResult.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void onTheDefaultServerTheCookieIsTakenFromTheHttpsPageOnly() {
        // Clearing these preferences is expected to leave the page on its default server.
        host.getSharedPreferences("_pay.preferences", Activity.MODE_PRIVATE).edit().clear().commit();
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // The cookie is set for the https origin, then the http and https starts of that host are
        // tried in turn; only the https one is expected to finish the page.
        CookieManager.getInstance().setCookie("https://www.wallet.example", "BDUSS=new-token; Path=/");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        client.onPageStarted(page.webView, "http://www.wallet.example", null);
        assertFalse(page.isFinishing());
        client.onPageStarted(page.webView, "https://www.wallet.example", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSmsLinkWithoutAnSmsAppLeavesThePageOpen() throws Exception {
        WebLoginActivity page = signInPage();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves, so the sms: link finds no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // shouldOverrideUrlLoading returns true, so the web view does not load the sms: URL
        // itself, and the page stays open.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "sms:10690000"));
        assertFalse(page.isFinishing());
    }
}
