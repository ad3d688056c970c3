/*
 * Binds to SipService and, once connected, points it at the stored server, configures the account
 * named default from the stored user name and password, and registers it as the default account.
 * The call and hang-up buttons then place a call to the typed number and end it by the id
 * placeCall returned. Each registration or call-state broadcast refreshes the status line from the
 * service's registration code, its registration flag and the current call state.
 */
package com.mi488.sip.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mi488.sip.R;
import com.mi488.sip.VippieApplication;
import com.mi488.sip.service.ISipService;
import com.mi488.sip.service.SipService;
import com.mi488.sip.service.SipServiceStub;
import com.mi488.sip.settings.SettingsStore;
import com.voipswitch.util.Logger;

/**
 * Registers the stored account at the SIP server named by settings_key_sip_server, calls the typed
 * number and hangs up. The status line follows the service's broadcasts.
 */
public class DialerActivity extends Activity implements ServiceConnection {

	EditText numberField;
	TextView statusLine;
	ISipService service;
	/**
	 * The index returned by placeCall; it stays -1 until a call is placed and also when placeCall
	 * fails.
	 */
	int callId = -1;
	/**
	 * Built the same way as the service's account URI, so checkRegistration can find the account
	 * by it.
	 */
	private String accountUri;

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer);
		numberField = (EditText) findViewById(R.id.dialer_number);
		statusLine = (TextView) findViewById(R.id.dialer_status);
		findViewById(R.id.dialer_call).setOnClickListener(view -> call());
		findViewById(R.id.dialer_hangup).setOnClickListener(view -> hangUp());
		if (getIntent().getData() != null) {
			// A dial intent's data gives the number, so tel:123 fills in 123.
			numberField.setText(getIntent().getData().getSchemeSpecificPart());
		}
		IntentFilter filter = new IntentFilter("com.mi488.sip.service.REGISTRATION_STATE");
		filter.addAction("com.mi488.sip.service.CALL_STATE");
		// Only broadcasts sent from this app reach the receiver.
		registerReceiver(stateReceiver, filter, RECEIVER_NOT_EXPORTED);
		bindService(new Intent(this, SipService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = SipServiceStub.asInterface(binder);
		SettingsStore settings = VippieApplication.getConfig().getSettings();
		String server = settings.get("settings_key_sip_server").getString();
		String user = settings.get("settings_key_user_name").getString();
		accountUri = "sip:" + user + "@" + server;
		try {
			// Port 5060 is the standard SIP port and transport 0 means UDP; setServer also stops
			// the stack so that it restarts toward this server.
			service.setServer(server, 5060, 0);
			service.configureAccount("default", user, settings.get("settings_key_password").getString(), server, "");
			// Empty domain, login and proxy keep the values just configured; keep-alive 0 sends no
			// heartbeats, the expiry is 3600 s, and true makes this the default account that
			// placeCall uses.
			service.registerAccount("default", "", "", 0, "", "3600", true, false);
		} catch (RemoteException e) {
			Logger.error("Dialer: " + e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	void call() {
		String number = numberField.getText().toString().trim();
		if (number.isEmpty()) {
			Toast.makeText(this, R.string.dialer_no_number, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (service != null) {
				callId = service.placeCall(number, false);
			}
		} catch (RemoteException e) {
			Logger.error("Dialer: " + e);
		}
	}

	void hangUp() {
		try {
			if (callId >= 0 && service != null) {
				service.endCall(callId);
			}
		} catch (RemoteException e) {
			Logger.error("Dialer: " + e);
		}
	}

	void showStatus() {
		try {
			if (service != null) {
				int code = service.checkRegistration(accountUri, false);
				// The call state indexes call_states, so that array needs an entry for every state
				// value the service reports, 0 to 4.
				String state = getResources().getStringArray(R.array.call_states)[service.getState()];
				statusLine.setText(getString(service.isRegistered() ? R.string.dialer_registered : R.string.dialer_not_registered, code, state));
			}
		} catch (RemoteException e) {
			Logger.error("Dialer: " + e);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(stateReceiver);
		unbindService(this);
		super.onDestroy();
	}
}
