/*
 * Takes an activation code and an operator code and passes them to the application's activation
 * manager, with a rate limit kept in the shared settings. A listener object built with this screen
 * calls submitActivation, which checks the lock timestamp and the try count before activating. The
 * button is disabled while the request runs, and leaving the screen cancels it.
 */
package com.mi488.sip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mi488.sip.activation.ActivationManager;
import com.mi488.sip.activation.ActivationTracker;
import com.mi488.sip.activation.ActivationTrigger;
import com.mi488.sip.settings.SettingsStore;

public class SerialInput extends Activity {
	
	EditText activationCodeField;
	Button submitButton;
	EditText operatorCodeField;
	private ActivationTracker activationTracker = new ActivationTracker();
	Handler uiHandler = new SerialInputHandler(this);
	
	/**
	 * Adds one to the stored try count and commits it, and submitActivation compares this count
	 * with the limit of five.
	 */
	static void incrementActivationTryCount() {
		SettingsStore settings = VippieApplication.getConfig().getSettings();
		settings.set("settings_key_activation_try_count", settings.get("settings_key_activation_try_count").getInt() + 1);
		settings.commit();
	}
	
	static void submitActivation(SerialInput input) {
		String activationCode = input.activationCodeField.getText().toString();
		String operatorCode = input.operatorCodeField.getText().toString();
		SettingsStore settings = VippieApplication.getConfig().getSettings();
		boolean allowed;
		// attempts are locked for 15 minutes after 5 tries
		if (Long.parseLong(settings.get("settings_key_activation_lock_timestamp").getString()) + 900000L < System.currentTimeMillis()) {
			if (settings.get("settings_key_activation_try_count").getInt() < 5) {
				allowed = true;
			} else {
				settings.get("settings_key_activation_lock_timestamp").set(Long.toString(System.currentTimeMillis()));
				settings.set("settings_key_activation_try_count", 0);
				settings.commit();
				allowed = false;
			}
		} else {
			allowed = false;
		}
		if (allowed) {
			ActivationManager activationManager = VippieApplication.getInstance().getActivationManager();
			activationManager.setActivationListener(new SerialActivationListener(input));
			activationManager.activate(ActivationTrigger.ACTIVATION_PAGE, activationCode, operatorCode);
			// Disabling the button stops a second submission while the listener waits for the
			// result.
			input.submitButton.setEnabled(false);
			input.submitButton.setText(R.string.callback_status_connecting);
		} else {
			Toast.makeText(input, R.string.toast_serial_limit_reached, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serial_input);
		
		activationCodeField = (EditText) findViewById(R.id.serial_activation_code);
		operatorCodeField = (EditText) findViewById(R.id.seria_operator_code);
		
		submitButton = (Button) findViewById(R.id.serial_input_button);
		submitButton.setOnClickListener(new SerialSubmitClickListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops an activation request from carrying on after the screen is hidden.
		VippieApplication.getInstance().getActivationManager().cancel();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_CALL) {
    		// The call key is consumed, so it does nothing on this screen.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

}
