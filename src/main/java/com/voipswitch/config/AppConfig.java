/*
 * Reads named settings from the SettingsStore it is given and hands that same store out. Callers
 * that write through getSettings() must commit before these getters see the change.
 */
package com.voipswitch.config;

import com.mi488.sip.settings.SettingsStore;

public class AppConfig {

	private final SettingsStore settings;

	public AppConfig(SettingsStore settings) {
		this.settings = settings;
	}

	public SettingsStore getSettings() {
		return settings;
	}

	public String getUserName() {
		return settings.get("settings_key_user_name").getString();
	}

	// Login is forced until the first run ends, when credentials are stored.
	public boolean isLoginForced() {
		return settings.get("settings_key_first_run").getBoolean();
	}
}
