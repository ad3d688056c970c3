/*
 * Turns the keyboard's done action into a call to LoginScreen.continueLogin for the screen given
 * at construction.
 */
package com.mi488.sip;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action on the password field continues the login.
 */
final class LoginEditorActionListener implements TextView.OnEditorActionListener {

	final LoginScreen screen;

	LoginEditorActionListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Other actions return false so the text view keeps its default handling, while true marks
		// the done action as consumed.
		if (actionId != EditorInfo.IME_ACTION_DONE) {
			return false;
		}
		LoginScreen.continueLogin(screen);
		return true;
	}
}
