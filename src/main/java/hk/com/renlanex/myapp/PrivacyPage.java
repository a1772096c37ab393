package hk.com.renlanex.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.com.renlanex.myapp2.R;

// The privacy policy at the link the server gives
public class PrivacyPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_page);
		WebView webView = (WebView) findViewById(R.id.webView_Privacy);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppConfig.privacyPageUrl);
	}
}
