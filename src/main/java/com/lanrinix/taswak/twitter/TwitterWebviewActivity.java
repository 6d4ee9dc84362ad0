package com.lanrinix.taswak.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrinix.taswak.BaseActivity;
import com.lanrinix.taswak.R;

/**
 * Opens Twitter's sign-in page ("URL" extra); on the callback URL it returns RESULT_OK with the
 * "oauth_verifier" value, RESULT_CANCELED when there is none or the user leaves.
 */
public class TwitterWebviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(getString(R.string.twitter_callback)))
					return false;
				String verifier = Uri.parse(url).getQueryParameter(TwitterConsts.IEXTRA_OAUTH_VERIFIER);
				Intent intent = new Intent();
				intent.putExtra(TwitterConsts.IEXTRA_OAUTH_VERIFIER, verifier);
				setResult(verifier == null ? RESULT_CANCELED : RESULT_OK, intent);
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
