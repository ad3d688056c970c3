/*
 * Exercises SipService through its binder against the kamailio started once for the class. It
 * covers registration with a wrong and a right password, unregistering, the broadcast that stops
 * the service after a delay, the crash handler, and calls between two services in the same JVM.
 * Each test builds its own services with SipTesting and polls getState() with await, since SIP
 * answers arrive on other threads. The states seen are 0 with no call, 1 for a caller still
 * waiting, 2 for a callee with an incoming call, 3 once answered and 4 on hold.
 */
package com.mi488.sip.service;

import static com.mi488.sip.service.SipTesting.await;
import static com.mi488.sip.service.SipTesting.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SipTesting.startServer();
	}

	@Test
	public void registersWithTheRightPasswordOnlyAndUnregisters() throws Exception {
		ISipService sip = SipTesting.start();
		// A start that fails, here on a port out of range, leaves no stack behind to stop.
		sip.setServer("127.0.0.1", 70000, 0);
		sip.setNetworkType(1);
		sip.setServer("127.0.0.1", 5060, 0);
		// configureAccount fails when the second argument is empty. It succeeds even with a wrong
		// password, which only shows up when kamailio answers the REGISTER.
		assertFalse(sip.configureAccount("alice", "", "secret", "127.0.0.1", ""));
		assertTrue(sip.configureAccount("alice", "alice", "wrong", "127.0.0.1", ""));
		sip.registerAccount("alice", "", "", 0, "", "60", true, false);
		// checkRegistration gives the SIP status of the last answer: 401 for the wrong password,
		// then 200 both for the right one and for the unregister.
		assertEquals(401, sip.checkRegistration("sip:alice@127.0.0.1", true));
		assertFalse(sip.isRegistered());
		sip.configureAccount("alice", "alice", "secret", "127.0.0.1", "");
		sip.registerAccount("alice", "", "", 0, "", "60", true, false);
		assertEquals(200, sip.checkRegistration("sip:alice@127.0.0.1", true));
		assertTrue(sip.isRegistered());
		// -1 comes back for a URI other than alice's and for account 1.
		assertEquals(-1, sip.getAccountStatus(0, "sip:bob@127.0.0.1"));
		assertEquals(-1, sip.getAccountStatus(1, null));
		sip.unregister(0);
		assertEquals(200, sip.checkRegistration("sip:alice@127.0.0.1", true));
		assertFalse(sip.isRegistered());
	}

	@Test
	public void controlMessagesAndCrashLogging() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		// The crash below must still reach this handler after the service is created.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crashes.add(throwable));
		SipService service = Robolectric.buildService(SipService.class).create().get();
		ISipService sip = new SipServiceProxy(service.onBind(null));
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		thread.start();
		thread.join();
		assertEquals("crash", crashes.get(0).getMessage());

		sip.reset();
		// Idling the service's handler looper lets the posted reset run before isRunning is
		// checked.
		shadowOf(service.handler.getLooper()).idle();
		assertTrue(sip.isRunning());

		// With a delay of 1000 ms, the service is still running after both loopers idle. It stops
		// only once the main looper's clock moves on by 1 s and the handler looper runs again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mi488.sip.service.SERVICE_DEINIT").putExtra("delay", 1000));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(service.handler.getLooper()).idle();
		assertFalse(shadowOf(service).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(service.handler.getLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void callIsAnsweredHeldAndEndedAtBothEnds() throws Exception {
		ISipService caller = registered("carol");
		ISipService callee = registered("dave");
		int call = caller.placeCall("dave", false);
		// The callee learns of the call from the INCOMING_CALL broadcast, whose sessid extra is
		// what startCall needs to answer; an unknown id gives -1.
		await(() -> callee.getState() == 2 && incoming() != null);
		assertEquals(-1, callee.startCall("no such call", false));
		callee.startCall(incoming().getStringExtra("sessid"), false);
		await(() -> caller.getState() == 3 && callee.getState() == 3);
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// Mute, speaker and level act on the application's AudioManager, whose Robolectric shadow
		// keeps the values for the asserts.
		caller.setMute(call, true);
		caller.setSpeaker(call, true);
		caller.setLevel(AudioManager.STREAM_VOICE_CALL, 3);
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		caller.setHold(call, true);
		await(() -> caller.getState() == 4 && callee.getState() == 4);
		// Ending from the caller's side returns both ends to 0.
		caller.endCall(call);
		await(() -> caller.getState() == 0 && callee.getState() == 0);
	}

	/**
	 * Robolectric keeps every broadcast sent, so this finds the earliest INCOMING_CALL of the
	 * test.
	 */
	private static Intent incoming() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> intent.getAction().equals("com.mi488.sip.service.INCOMING_CALL")).findFirst().orElse(null);
	}

	@Test
	public void unansweredCallIsCancelled() throws Exception {
		ISipService caller = registered("erin");
		ISipService callee = registered("frank");
		int call = caller.placeCall("frank", false);
		await(() -> callee.getState() == 2 && caller.getState() == 1);
		// Cancelling a call the callee has not answered returns both ends to 0.
		caller.cancel(call);
		await(() -> caller.getState() == 0 && callee.getState() == 0);
	}
}
