/*
 * Holds the process-wide objects: onCreate builds the settings store, the config over it and the
 * ActivationManager, and the static getters hand them out. The getters give null before onCreate
 * has run.
 */
package com.mi488.sip;

import android.app.Application;

import com.mi488.sip.activation.ActivationManager;
import com.mi488.sip.settings.SettingsStore;
import com.voipswitch.config.AppConfig;

public class VippieApplication extends Application {

	private static VippieApplication instance;
	private static AppConfig config;
	private ActivationManager activationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new AppConfig(new SettingsStore(this));
		activationManager = new ActivationManager(config.getSettings());
	}

	public static VippieApplication getInstance() {
		return instance;
	}

	public static AppConfig getConfig() {
		return config;
	}

	// An operator flag: the activation is checked again at each start unless it is set.
	public static boolean isActivationRefreshDisabled() {
		// Reads the flag through the static config, so onCreate must have run first.
		return config.getSettings().get("settings_key_activation_refresh_disabled").getBoolean();
	}

	public ActivationManager getActivationManager() {
		return activationManager;
	}
}
