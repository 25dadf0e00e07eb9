/*
 * Shows the web login and registration pages in a WebView whose URLs are built from
 * WalletContext's base URL. A title-bar button switches between the two pages, and its tag holds
 * the page type. LoginWebViewClient.onPageStarted drives the state: it recognises the login or
 * registration URL and updates pageType and the button. When the base URL itself starts loading,
 * it takes the BDUSS cookie, stores it through safePay.localEncrypt and AccountStore, marks
 * WalletState logged in, reports to the static callback and finishes. Back steps through the
 * WebView history; at the start of the history it reports onError(-1, null) and finishes.
 */
package wallet.login;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.SafePay;

import account.login.LoginCallback;
import com.pay.base.data.bean.AccountStore;
import app.wallet.base.core.BaseActivity;
import com.pay.base.core.WalletContext;
import pay.util.EventReporter;
import pay.util.LogUtil;
import pay.util.ResourceUtil;
import wallet.state.WalletState;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebLoginActivity extends BaseActivity implements View.OnClickListener {
	
	// Static, and never cleared in this class, so one callback is shared by every instance and
	// outlives each activity. It may be null, and each use checks for that.
	public static LoginCallback callback;

	// Built the first time the user switches to registration, then reused.
	private String regUrl;

	// These path segments serve both buildLoginUrl and onPageStarted's page recognition, so
	// changing one changes both.
	private String regPath = "reg";
	private String loginPath = "login";
	WebView webView;

	private Button loginButton;
	private TextView titleText;
	private String loginUrl;
	private SafePay safePay;

	// 0: login page, 1: registration page
	private int pageType = 0;

	private String buildLoginUrl(int type) {
		// pageType changes as soon as a URL is built, before the page has loaded.
		pageType = type;
		Uri.Builder uriBuilder = Uri.parse(WalletContext.getInstance(this).getBaseUrl())
				.buildUpon();
		if(type == 0){
			uriBuilder.appendPath(loginPath);
		}else if(type == 1){
			uriBuilder.appendPath(regPath);
		}
		uriBuilder.appendQueryParameter("tpl", "bp");
		uriBuilder.appendQueryParameter("adapter", "3");
		uriBuilder.appendQueryParameter("u", WalletContext.getInstance(this).getBaseUrl());
		uriBuilder.appendQueryParameter("smsLoginLink", "1");
		return uriBuilder.toString();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both key down and key up, so the default back handling never runs.
		// Only ACTION_DOWN acts, so one press acts once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else {
					// With no history left, leaving reports onError(-1, null) to the callback
					// before finishing.
					if(callback != null){
						callback.onError(-1, null);
					}
					finish();
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// The tag is the page now shown; a click loads the other page and flips the tag.
			// onCreate and onPageStarted always set the tag to an Integer, so the cast holds.
			int type = (Integer) v.getTag();
			if (type == 0) {
				v.setTag(1);
				// Each URL is built once into its field; buildLoginUrl also updates pageType.
				if (TextUtils.isEmpty(regUrl)) {
					regUrl = buildLoginUrl(1);
				}
				webView.loadUrl(regUrl);
			} else if (type == 1) {
				v.setTag(0);
				if (TextUtils.isEmpty(loginUrl)) {
					loginUrl = buildLoginUrl(0);
				}
				webView.loadUrl(loginUrl);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.logMessage("LoginActivity onCreate()");
		// Restores the page type so the recreated activity reopens the same page and the button
		// tag matches it.
		if (savedInstanceState != null) {
			pageType = savedInstanceState.getInt("type");
		}
		safePay = SafePay.getInstance();
		setContentView(ResourceUtil.getLayoutId(this, "ebpay_layout_login"));
		findViewById(ResourceUtil.getViewId(this, "title_back")).setOnClickListener(new BackClickListener(this));
		loginButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"btn_Login_or_reg"));
		loginButton.setText(ResourceUtil.getStringId(this, "ebpay_reg"));

		titleText = (TextView) findViewById(ResourceUtil.getViewId(this,
				"ebpay_title_text"));
		titleText.setText(ResourceUtil
				.getStringId(this, "ebpay_account_login"));
		loadingMessage = getResources().getString(ResourceUtil.getStringId(this, "wallet_base_loading"));

		// The tag starts at the restored or default page type; onPageStarted overwrites it once a
		// page begins loading.
		loginButton.setTag(pageType);
		loginButton.setOnClickListener(this);

		// Hidden until onPageStarted recognises the login or registration URL.
		loginButton.setVisibility(View.GONE);

		findViewById(ResourceUtil.getViewId(this, "title_bar_right_img")).setVisibility(View.GONE);

		webView = (WebView) findViewById(ResourceUtil.getViewId(this,
				"cust_webview"));
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebViewClient(new LoginWebViewClient());
		webView.setWebChromeClient(new LoginChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With false, only the in-memory cache is cleared, not the files on disk.
		webView.clearCache(false);
		webView.setDownloadListener(new LoginDownloadListener());
		// Both clients are set before this load, so the first page start and finish are seen.
		webView.loadUrl(buildLoginUrl(pageType));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 (Android 3.0) and above, searchBoxJavaBridge_ will
			// automatically be added to the WebView object
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreate reads back.
		outState.putInt("type", pageType);
	}

	// Any download is handed to another app as an ACTION_VIEW intent on the download URL.
	private class LoginDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	// Only onReceivedTitle changes the behaviour; the other overrides just call super.
	private class LoginChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// An empty title is ignored, so the current title stays; onPageFinished supplies a
			// fallback.
			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
			}
		}

	}

	private class LoginWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.logMessage("onProgressChanged");
			// When the page has no title, falls back to the ebpay_bd_wallet string.
			if (TextUtils.isEmpty(view.getTitle())) {
				titleText.setText(ResourceUtil.getStringId(WebLoginActivity.this, "ebpay_bd_wallet"));
			}
			// Dismisses dialog 0 after every page finish.
			EventReporter.dismissDialog(WebLoginActivity.this, 0);
			LogUtil.logInfo("LoginActivity", "onPageFinished():" + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// Two builders are needed because appendPath changes the builder it is called on; one
			// shared builder would produce base/login/reg.
			Uri.Builder regUriBuilder = Uri.parse(WalletContext.getInstance(WebLoginActivity.this).getBaseUrl())
					.buildUpon();
			Uri.Builder loginUriBuilder = Uri.parse(WalletContext.getInstance(WebLoginActivity.this).getBaseUrl())
					.buildUpon();
			
			String loginUrl = loginUriBuilder.appendPath(loginPath).toString();
			String regUrl = regUriBuilder.appendPath(regPath).toString();
			
			boolean isLoginPage = url.startsWith(loginUrl);
			boolean isRegPage = url.startsWith(regUrl);
			
			// Keeps pageType, the button tag and the label in step with the page actually shown,
			// including pages reached by links inside the site. The label names the other page.
			if (isLoginPage) {
				pageType = 0;
				loginButton.setTag(0);
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setText(ResourceUtil.getStringId(WebLoginActivity.this, "ebpay_reg"));
			}else if (isRegPage) {
				pageType = 1;
				loginButton.setTag(1);
				loginButton.setVisibility(View.VISIBLE);
				loginButton.setText(ResourceUtil.getStringId(WebLoginActivity.this, "ebpay_login"));
			}else {
				loginButton.setVisibility(View.GONE);
			}

			// Only the base URL itself triggers the cookie capture; login and registration pages
			// never do.
			if (isWalletHomeUrl(url)) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookieString = cookieManager.getCookie(url);
				if (!TextUtils.isEmpty(cookieString)) {
					// A cookie string looks like a=1; BDUSS=xyz; c=3, so entries after the first
					// keep a leading space; the name check therefore uses trim.
					String[] cookieArray = cookieString.split(";");
					for (String cookie : cookieArray) {
						if (!TextUtils.isEmpty(cookie)) {
							String prefixString = "BDUSS=";
							if (cookie.trim().startsWith(prefixString)) {
								// indexOf on the untrimmed entry still finds the name after the
								// space. Example: " BDUSS=xyz" gives startIndex 1 and the value
								// xyz. Only the callback receives a trimmed copy.
								int startIndex = cookie.indexOf(prefixString);
								String bduss = cookie.substring(startIndex
										+ prefixString.length());
								SharedPreferences preferences = getSharedPreferences(
										"cookie", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								// Stored under bduss_cookie in the private "cookie" preferences
								// file, encrypted by safePay.localEncrypt.
								editor.putString("bduss_cookie",
										safePay.localEncrypt(bduss));
								// commit writes synchronously, so the value is stored before
								// finish runs.
								editor.commit();
								WalletState.getInstance().setLoggedIn(true);
								setResult(RESULT_OK);
								// Both branches write the same AccountStore record; they differ
								// only in the callback report.
								if(callback != null){
									AccountStore.Record record = AccountStore.getInstance(WebLoginActivity.this).new Record(0, bduss);
									AccountStore.open(WebLoginActivity.this, record).write(record);
									callback.onResult(0, bduss.trim());
								}else {
									AccountStore.Record record = AccountStore.getInstance(WebLoginActivity.this).new Record(0, bduss);
									AccountStore.open(WebLoginActivity.this, record).write(record);
								}
								// Finishes after a matching cookie is stored; the loop over the
								// remaining entries still runs to the end of the string.
								finish();
							}
						}
					}
				}
			}

			super.onPageStarted(view, url, favicon);
		}

		private boolean isWalletHomeUrl(String url) {
			Uri uri = Uri.parse(url);
			Uri home = Uri.parse(WalletContext.getInstance(WebLoginActivity.this).getBaseUrl());
			return home.getScheme().equalsIgnoreCase(uri.getScheme())
					&& home.getAuthority().equalsIgnoreCase(uri.getAuthority())
					&& home.getPathSegments().equals(uri.getPathSegments());
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			LogUtil.logMessage("onReceivedSslError");
			// Dismisses the same dialog 0 that onPageFinished does.
			EventReporter.dismissDialog(WebLoginActivity.this, 0);
			// Pages with certificate errors are not loaded
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// sms: links open the SMS composer for the number after sms:, so sms:12345 becomes
			// smsto:12345. Returning true stops the WebView loading the link itself. Every other
			// URL returns false and loads in the WebView.
			if (!TextUtils.isEmpty(url) && url.startsWith("sms:")) {
				String phone = url.replace("sms:", "");
				Uri number = Uri.parse("smsto:" + phone);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, number);
				try {
					startActivity(sendIntent);
				} catch (ActivityNotFoundException e) {
					// no SMS app: the link does nothing
				}
				return true;
			}
			return false;
		}

	}
}
