/*
 * Any click on the view it is set on calls LoginScreen.continueLogin with the screen given at
 * construction.
 */
package com.mi488.sip;

import android.view.View;

final class LoginContinueClickListener implements View.OnClickListener {

	final LoginScreen screen;

	LoginContinueClickListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(View view) {
		LoginScreen.continueLogin(screen);
	}
}
