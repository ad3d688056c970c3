/*
 * Any click on the view it is set on calls LoginScreen.openSignUp with the screen given at
 * construction.
 */
package com.mi488.sip;

import android.view.View;

final class LoginCreateAccountClickListener implements View.OnClickListener {

	final LoginScreen screen;

	LoginCreateAccountClickListener(LoginScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(View view) {
		LoginScreen.openSignUp(screen);
	}
}
