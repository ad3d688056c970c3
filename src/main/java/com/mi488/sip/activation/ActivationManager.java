/*
 * Sends the codes to the activation server on a new thread for each request, stores the verdict in
 * the settings and, for a request started by activate, reports it to the listener. Only the latest
 * request reports: each new request or cancel replaces the request field, and a finished thread
 * that no longer matches that field stays silent.
 */
package com.mi488.sip.activation;

import com.mi488.sip.settings.SettingsStore;
import com.voipswitch.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the activation server, at the address in settings_key_activation_url, whether the codes
 * activate the app: it answers 200 when they do. The answer is stored and goes to the listener.
 */
public class ActivationManager {

	private final SettingsStore settings;
	private ActivationListener listener;
	/**
	 * The newest request's thread; it is volatile because the request threads read it to see
	 * whether they are still current.
	 */
	private volatile Thread request;

	public ActivationManager(SettingsStore settings) {
		this.settings = settings;
	}

	public boolean isActivated() {
		return settings.get("settings_key_activated").getBoolean();
	}

	public void setActivationListener(ActivationListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the listener set at this moment; a later setActivationListener does not reach this
	 * request.
	 */
	public void activate(ActivationTrigger trigger, String activationCode, String operatorCode) {
		ask(trigger, activationCode, operatorCode, listener);
	}

	// Asks again with the stored codes; a refusal clears the activated state.
	public void checkActivation(ActivationTrigger trigger) {
		ask(trigger, settings.get("settings_key_activation_code").getString(), settings.get("settings_key_operator_code").getString(), null);
	}

	private void ask(final ActivationTrigger trigger, final String activationCode, final String operatorCode, final ActivationListener activationListener) {
		request = new Thread(() -> {
			boolean activated = false;
			boolean answered = false;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(settings.get("settings_key_activation_url").getString()).openConnection();
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					// Form body: for example trigger ON_APP_START, code "a b" and operator "7"
					// give trigger=ON_APP_START&code=a+b&operator=7.
					out.write(("trigger=" + trigger + "&code=" + URLEncoder.encode(activationCode, "UTF-8")
							+ "&operator=" + URLEncoder.encode(operatorCode, "UTF-8")).getBytes("UTF-8"));
				}
				activated = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				answered = true;
				// A refusal clears the stored activated state, but the stored codes are replaced
				// only on success.
				settings.get("settings_key_activated").set(activated);
				if (activated) {
					settings.get("settings_key_activation_code").set(activationCode);
					settings.get("settings_key_operator_code").set(operatorCode);
				}
				settings.commit();
			} catch (IOException e) {
				Logger.error("Activation server not reached: " + e);
			}
			if (request == Thread.currentThread() && activationListener != null) {
				activationListener.onActivationResult(activated, answered);
			}
		});
		request.start();
	}

	// Drops the answer of the pending request.
	public void cancel() {
		request = null;
	}
}
