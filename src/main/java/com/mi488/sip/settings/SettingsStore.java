/*
 * Wraps a private preferences file named settings. Reads go straight to SharedPreferences, with
 * their fallbacks taken from DEFAULTS. Every write, through set or a Setting, goes to one shared
 * editor and stays invisible to reads until commit() writes it.
 */
package com.mi488.sip.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's settings, kept in SharedPreferences. Changes are written by commit().
 */
public class SettingsStore {

	// Values of the keys that are read before anything writes them.
	static final Map<String, Object> DEFAULTS = Map.of(
			"settings_key_user_name", "",
			"settings_key_password", "",
			"settings_key_first_run", true,
			"settings_key_activation_lock_timestamp", "0",
			"settings_key_activation_code", "",
			"settings_key_operator_code", "",
			"settings_key_activation_url", "http://shop.example/activation",
			"settings_key_sip_server", "sip.example");

	final SharedPreferences preferences;
	final SharedPreferences.Editor editor;

	public SettingsStore(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public Setting get(String key) {
		return new Setting(key);
	}

	public void set(String key, int value) {
		editor.putInt(key, value);
	}

	public void commit() {
		editor.commit();
	}

	public final class Setting {
		private final String key;

		Setting(String key) {
			this.key = key;
		}

		public void set(String value) {
			editor.putString(key, value);
		}

		public void set(boolean value) {
			editor.putBoolean(key, value);
		}

		public String getString() {
			// Keys missing from DEFAULTS fall back to null. A key whose default is a Boolean, such
			// as first_run, makes this cast throw ClassCastException.
			return preferences.getString(key, (String) DEFAULTS.get(key));
		}

		public int getInt() {
			// DEFAULTS is ignored here, so an int that was never written, such as the activation
			// try count, reads 0.
			return preferences.getInt(key, 0);
		}

		public boolean getBoolean() {
			// Only a default that is Boolean.TRUE counts, so first_run reads true before it is
			// written and any key not in DEFAULTS reads false.
			return preferences.getBoolean(key, DEFAULTS.get(key) == Boolean.TRUE);
		}
	}
}
