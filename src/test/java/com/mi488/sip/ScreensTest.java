/*
 * Drives the app's entry screens under Robolectric against a local HTTP activation server that
 * answers every request with 403. It covers Main's routing by activation and login state,
 * SerialInput's try count and lock, LoginScreen's storing of credentials, and SignUpActivity's
 * handling of the sign-up page's replies. Each test reads and writes the same SettingsStore the
 * app uses, reached through VippieApplication.getConfig(), and commits so the screens see the
 * values. The server starts once per class, and @Before points the activation URL at it before
 * every test.
 */
package com.mi488.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.mi488.sip.activation.ActivationManager;
import com.mi488.sip.dialer.DialerActivity;
import com.mi488.sip.service.SipTesting;
import com.mi488.sip.settings.SettingsStore;
import com.sun.net.httpserver.HttpServer;
import com.voipswitch.config.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.ActivationServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static HttpServer activationServer;
	private AppConfig config;
	private SettingsStore settings;

	@BeforeClass
	public static void startActivationServer() throws Exception {
		activationServer = ActivationServer.start(0);
	}

	@Before
	public void pointAtActivationServer() {
		config = VippieApplication.getConfig();
		settings = config.getSettings();
		// Overrides the DEFAULTS URL. Without the commit, the app would still read the default.
		settings.get("settings_key_activation_url").set("http://127.0.0.1:" + activationServer.getAddress().getPort() + "/");
		settings.commit();
	}

	/**
	 * Each call takes one intent off Robolectric's queue of started activities, so consecutive
	 * calls see successive starts.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainRoutesByActivationAndLogin() throws Exception {
		// settings_key_activated is not in DEFAULTS, so it reads false and Main opens SerialInput.
		assertEquals(SerialInput.class.getName(), next(Robolectric.setupActivity(Main.class)));
		// The activated state is the test's own call: nothing in the app passes activation.
		settings.get("settings_key_activated").set(true);
		settings.commit();
		// Activated, but with first_run still at its default of true, Main opens LoginScreen
		// instead.
		assertEquals(LoginScreen.class.getName(), next(Robolectric.setupActivity(Main.class)));
		ActivationManager manager = VippieApplication.getInstance().getActivationManager();
		// Passes only if the activation manager reports not activated within await's ten seconds;
		// the state is set again below for the dialer case.
		SipTesting.await(() -> !manager.isActivated());

		settings.get("settings_key_activated").set(true);
		// With activation refresh disabled, first_run false and a user name stored, a tel: VIEW
		// intent sent to Main goes on to DialerActivity.
		settings.get("settings_key_activation_refresh_disabled").set(true);
		settings.get("settings_key_first_run").set(false);
		settings.get("settings_key_user_name").set("alice");
		settings.commit();
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"))).setup().get();
		Intent dialer = shadowOf(main).getNextStartedActivity();
		assertEquals(DialerActivity.class.getName(), dialer.getComponent().getClassName());
		// Main passes the launch intent's data URI on to the dialer.
		assertEquals("tel:123", dialer.getDataString());
	}

	@Test
	public void refusedActivationCountsATry() throws Exception {
		SerialInput input = Robolectric.setupActivity(SerialInput.class);
		input.activationCodeField.setText("1234");
		input.operatorCodeField.setText("42");
		// Both codes go to the activation URL. Until the answer comes, the button is disabled and
		// shows the connecting text.
		input.submitButton.performClick();
		assertFalse(input.submitButton.isEnabled());
		assertEquals(input.getString(R.string.callback_status_connecting), input.submitButton.getText().toString());
		// The 403 re-enables the button, restores its label, toasts the failure and raises the try
		// count from 0 to 1.
		SipTesting.await(() -> input.submitButton.isEnabled());
		assertEquals(input.getString(R.string.serial_input_button), input.submitButton.getText().toString());
		assertEquals(input.getString(R.string.toast_activation_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, settings.get("settings_key_activation_try_count").getInt());
	}

	@Test
	public void fiveFailedTriesLockActivation() {
		// A stored count of 5 hits the limit: a click toasts the limit message, leaves the button
		// enabled and sets the count back to 0.
		settings.set("settings_key_activation_try_count", 5);
		settings.commit();
		SerialInput input = Robolectric.setupActivity(SerialInput.class);
		for (int i = 0; i < 2; i++) {
			// Cleared so the assertion sees this pass's toast, not the previous one.
			ShadowToast.reset();
			input.submitButton.performClick();
			assertEquals(input.getString(R.string.toast_serial_limit_reached), ShadowToast.getTextOfLatestToast());
			assertTrue(input.submitButton.isEnabled());
			// The second pass still hits the limit with the count at 0, so the lock does not rest
			// on the count alone.
			assertEquals(0, settings.get("settings_key_activation_try_count").getInt());
		}
	}

	@Test
	public void loginStoresTrimmedCredentialsAndOpensDialer() {
		LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);
		((EditText) screen.findViewById(R.id.login_username)).setText(" alice ");
		// Spaces around both values are trimmed before they are stored.
		screen.passwordField.setText(" secret ");
		screen.findViewById(R.id.login_button_continue).performClick();
		Intent dialer = shadowOf(screen).getNextStartedActivity();
		assertEquals(DialerActivity.class.getName(), dialer.getComponent().getClassName());
		assertEquals("ACTION_NO_SPLASH", dialer.getAction());
		assertTrue((dialer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
		assertEquals("alice", config.getUserName());
		assertEquals("secret", settings.get("settings_key_password").getString());
		// Storing the credentials sets first_run to false, so login is no longer forced.
		assertFalse(config.isLoginForced());

		screen = Robolectric.setupActivity(LoginScreen.class);
		// IME Done on the password field opens the dialer just like the continue button, though
		// this pass sets no fields.
		screen.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(DialerActivity.class.getName(), next(screen));
		screen.findViewById(R.id.login_create_account).performClick();
		assertEquals(SignUpActivity.class.getName(), next(screen));
	}

	@Test
	public void signUpStoresAnApprovedAccountAndStartsMain() {
		SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
		WebView webView = (WebView) activity.findViewById(R.id.web_view_screen);
		// The sign-up page is loaded on create with fixed config and referrer query parameters.
		assertEquals("https://shop.example/OnlineShop/SignupMobile.aspx?config=CommonClientConfig&referrer=androidDialer", shadowOf(webView).getLastLoadedUrl());
		// Robolectric's WebView loads nothing: the test calls the bridge as the page would.
		SignUpJsBridge bridge = (SignUpJsBridge) shadowOf(webView).getJavascriptInterface("cpjs");
		// Neither a reply that is not sign-up XML nor one whose status is declined starts anything
		// or stores a user name.
		bridge.onSignupResponse("Service Unavailable");
		// Idling the main looper lets any work the bridge posted to the main thread run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		bridge.onSignupResponse("&lt;signup&gt;&lt;status&gt;declined&lt;/status&gt;&lt;/signup&gt;");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", config.getUserName());

		// Replies arrive as HTML-escaped XML. This approved one stores login bob and password pw,
		// then starts Main.
		bridge.onSignupResponse("&lt;signup&gt;&lt;status&gt;approved&lt;/status&gt;&lt;login&gt;bob&lt;/login&gt;&lt;password&gt;pw&lt;/password&gt;&lt;/signup&gt;");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Main.class.getName(), next(activity));
		assertEquals("bob", config.getUserName());
		assertEquals("pw", settings.get("settings_key_password").getString());
		// An approved sign-up ends the first run, just as a login does.
		assertFalse(config.isLoginForced());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.signup_menu_exit));
		assertTrue(activity.isFinishing());
	}
}
