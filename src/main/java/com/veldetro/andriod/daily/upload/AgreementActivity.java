/*
 * Uses a bare WebView as the whole screen and loads the URL from the intent extra "commentlink"
 * once, at creation.
 */
package com.veldetro.andriod.daily.upload;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the link a card page hands over (extra "commentlink") in a WebView.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("commentlink"));
	}
}
