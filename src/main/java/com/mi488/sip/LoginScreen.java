/*
 * Collects a user name and password, stores them in the shared settings and opens the dialer, or
 * opens the sign-up screen instead. onCreate binds the views and attaches listener objects built
 * with this screen, and the static helpers below reach its instance methods and context.
 * Credentials are committed before the dialer starts, and this screen then finishes.
 */
package com.mi488.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mi488.sip.dialer.DialerActivity;
import com.mi488.sip.settings.SettingsStore;

public class LoginScreen extends Activity {
	
	private EditText usernameField;
	EditText passwordField;
	private Button continueButton;
	private Button createAccountButton;
	/**
	 * Set to this activity in onCreate and used by openSignUp to build the sign-up intent, so it
	 * is null before onCreate runs.
	 */
	Context context;
	
	static void continueLogin(LoginScreen screen) {
		screen.saveCredentialsAndOpenDialer();
	}
	
	static void openSignUp(LoginScreen screen) {
		screen.startActivity(new Intent(screen.context, SignUpActivity.class));
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		context = this;
		
		usernameField = (EditText) findViewById(R.id.login_username);
		passwordField = (EditText) findViewById(R.id.login_password);
		
		passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
		
		continueButton = (Button) findViewById(R.id.login_button_continue);
        continueButton.setOnClickListener(new LoginContinueClickListener(this));
        
        createAccountButton = (Button) findViewById(R.id.login_create_account); 
        
        final String createAccountUrl = "http://shop.example/OnlineShop/SignupMobile.aspx?config=CommonClientConfig&referrer=androidDialer";
        if (!"".equals(createAccountUrl)) {
        	createAccountButton.setVisibility(View.VISIBLE);
        	createAccountButton.setOnClickListener(new LoginCreateAccountClickListener(this));
        } else {
        	createAccountButton.setVisibility(View.GONE);
        }
	}
	
	final void saveCredentialsAndOpenDialer() {
		SettingsStore settingsStore = VippieApplication.getConfig().getSettings();
		// Both values are trimmed, so stray leading or trailing spaces are never stored, and the
		// first-run flag is set to false in the same commit.
		settingsStore.get("settings_key_user_name").set(usernameField.getText().toString().trim());
		settingsStore.get("settings_key_password").set(passwordField.getText().toString().trim());
		settingsStore.get("settings_key_first_run").set(false);
		settingsStore.commit();
		final Intent dialerIntent = new Intent(this, DialerActivity.class);
    	// CLEAR_TOP removes activities above an existing dialer instance, and finish below drops
    	// this screen so back cannot return to the login form.
    	dialerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	dialerIntent.setAction("ACTION_NO_SPLASH");
        startActivity(dialerIntent);
        finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing this screen.
		moveTaskToBack(true);
	}

}
