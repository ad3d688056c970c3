package com.mi488.sip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * What the SIP tests share: kamailio with stubs/kamailio.cfg, started once and stopped by its pid
 * when the run ends, and SipService instances reached through SipServiceProxy over their binder.
 */
public final class SipTesting {

	/**
	 * Shared by every test class in the JVM; because startServer is synchronized, only one process
	 * is launched.
	 */
	private static Process kamailio;

	public interface Condition {
		boolean met() throws Exception;
	}

	public static synchronized void startServer() throws Exception {
		if (kamailio == null) {
			File dir = Files.createTempDirectory("kamailio").toFile();
			// -DD keeps the creating process in the foreground so this Process tracks it, -E sends
			// the log to stderr (merged into the log file here), and -w makes the temp directory
			// the working directory.
			kamailio = new ProcessBuilder("/usr/sbin/kamailio", "-f", "stubs/kamailio.cfg", "-DD", "-E", "-w", dir.getPath())
					.redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
			// Destroyed only at JVM exit, so kamailio outlives single tests and classes.
			Runtime.getRuntime().addShutdownHook(new Thread(kamailio::destroy));
			// A fixed one-second pause gives kamailio time to start before the first REGISTER.
			Thread.sleep(1000);
		}
	}

	public static ISipService start() {
		// Each call creates a new service, so tests get separate stacks talking to the same
		// kamailio.
		return new SipServiceProxy(Robolectric.buildService(SipService.class).create().get().onBind(null));
	}

	// A service whose default account, user at 127.0.0.1, is registered at kamailio.
	public static ISipService registered(String user) throws Exception {
		ISipService sip = start();
		sip.setServer("127.0.0.1", 5060, 0);
		sip.configureAccount(user, user, "secret", "127.0.0.1", "");
		sip.registerAccount(user, "", "", 0, "", "60", true, false);
		// Fails the calling test at once unless kamailio answered 200.
		assertEquals(200, sip.checkRegistration("sip:" + user + "@127.0.0.1", true));
		return sip;
	}

	// Waits up to 10 s, running what is posted to the main thread meanwhile.
	public static void await(Condition condition) throws Exception {
		// Up to 100 polls 100 ms apart, with one last check after the loop, so a condition still
		// unmet fails through assertTrue.
		for (int i = 0; i < 100 && !condition.met(); i++) {
			// Idling before each sleep lets broadcasts and UI updates posted from SIP threads take
			// effect.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.met());
	}
}
