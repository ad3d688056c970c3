/*
 * Page scripts call onSignupResponse on a WebView background thread, so the response is handed to
 * parseSignupResponse on the UI thread.
 */
package com.mi488.sip;

import android.webkit.JavascriptInterface;

/**
 * The "cpjs" interface of the sign-up page: the page hands its response, escaped XML, to
 * onSignupResponse.
 */
final class SignUpJsBridge {

	final SignUpActivity activity;

	SignUpJsBridge(SignUpActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public final void onSignupResponse(final String response) {
		activity.runOnUiThread(() -> activity.parseSignupResponse(response));
	}
}
