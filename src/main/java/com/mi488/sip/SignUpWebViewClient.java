/*
 * Sets the sign-up activity's pageLoaded flag each time the WebView reports that a page finished
 * loading; nothing here clears it.
 */
package com.mi488.sip;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SignUpWebViewClient extends WebViewClient {

	final SignUpActivity activity;

	SignUpWebViewClient(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.pageLoaded = true;
	}
}
