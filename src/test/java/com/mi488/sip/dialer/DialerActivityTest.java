/*
 * Runs the dialer end to end against the shared kamailio. A second SipService registers as grace,
 * and the app's settings give heidi's account on 127.0.0.1. Robolectric's bind redirect hands the
 * DialerActivity the binder of a real, freshly created SipService. The test waits for the status
 * line to report registration, checks that calling with no number only toasts, then calls grace
 * and hangs up. Along the way it watches the callee's state go to 2 and back to 0.
 */
package com.mi488.sip.dialer;

import static com.mi488.sip.service.SipTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.mi488.sip.R;
import com.mi488.sip.VippieApplication;
import com.mi488.sip.service.ISipService;
import com.mi488.sip.service.SipService;
import com.mi488.sip.service.SipTesting;
import com.mi488.sip.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

	@Test
	public void registersCallsAndHangsUp() throws Exception {
		SipTesting.startServer();
		ISipService callee = SipTesting.registered("grace");
		SettingsStore settings = VippieApplication.getConfig().getSettings();
		settings.get("settings_key_user_name").set("heidi");
		settings.get("settings_key_password").set("secret");
		settings.get("settings_key_sip_server").set("127.0.0.1");
		settings.commit();
		// The host's part: binding reaches the app's SipService.
		Application application = RuntimeEnvironment.getApplication();
		// Any bindService for SipService now gets this service's binder, which is how the dialer
		// reaches a working SIP stack.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, SipService.class),
				Robolectric.buildService(SipService.class).create().get().onBind(null));

		DialerActivity dialer = Robolectric.setupActivity(DialerActivity.class);
		// The line reads 200 once kamailio accepts heidi's REGISTER.
		await(() -> dialer.statusLine.getText().toString().equals("Registered (200), call: none"));
		dialer.findViewById(R.id.dialer_call).performClick();
		assertEquals(dialer.getString(R.string.dialer_no_number), ShadowToast.getTextOfLatestToast());
		// callId stays -1 while no call has been placed.
		assertEquals(-1, dialer.callId);

		dialer.numberField.setText("grace");
		dialer.findViewById(R.id.dialer_call).performClick();
		// State 2 is what a callee shows while an incoming call is unanswered, as SipServiceTest
		// also checks.
		await(() -> callee.getState() == 2 && dialer.statusLine.getText().toString().endsWith("calling"));
		dialer.findViewById(R.id.dialer_hangup).performClick();
		// Hanging up from the dialer brings the callee back to 0 and the status line back to none.
		await(() -> callee.getState() == 0 && dialer.statusLine.getText().toString().endsWith("none"));
	}
}
