/*
 * Handles back clicks: steps the web view back through its history, or when none remains reports
 * error -1 to the callback and closes the activity.
 */
package wallet.login;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final WebLoginActivity activity;
	
	BackClickListener(WebLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.webView.canGoBack()) {
			activity.webView.goBack();
		}else {
			if(WebLoginActivity.callback != null){
				WebLoginActivity.callback.onError(-1, null);
			}
			activity.finish();
		}
	}
}
