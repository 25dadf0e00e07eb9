package wallet.login;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final LoginActivity2 activity;
	
	BackClickListener(LoginActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.webView.canGoBack()) {
			activity.webView.goBack();
		}else {
			if(LoginActivity2.callback != null){
				LoginActivity2.callback.onError(-1, null);
			}
			activity.finish();
		}
	}
}
