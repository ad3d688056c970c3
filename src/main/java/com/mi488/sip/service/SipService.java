/*
 * Runs a SIP user agent for the app's clients. Binder calls go through sip(), which starts the
 * stack on first use and turns failures into -1, while JAIN-SIP delivers requests, responses and
 * timeouts to the process methods on its own threads. Accounts and calls sit in copy-on-write
 * lists shared by both sides, and each outgoing transaction carries its Account or Call so the
 * answer finds its owner. Registration answers wake threads waiting in checkRegistration, every
 * change is broadcast from the main thread, and setServer drops the stack so that the next sip()
 * rebuilds it.
 */
package com.mi488.sip.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.voipswitch.util.Logger;

import gov.nist.javax.sip.ListeningPointExt;
import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * The app's SIP user agent on JAIN-SIP, served to its clients as ISipService. Accounts and calls
 * have ids 0, 1, ... in the order they arrive. Changes of state are broadcast with the actions
 * REGISTRATION_STATE and CALL_STATE, and an incoming call with INCOMING_CALL, in this package.
 */
public class SipService extends Service implements SipListener, AccountManager {

	/**
	 * Prefix of every broadcast action and of the SERVICE_DEINIT action the receiver listens for.
	 */
	static final String ACTION = "com.mi488.sip.service.";

	/**
	 * Runs on the service's own HandlerThread; message 1 is queued at creation and message 3 by
	 * stopAfter.
	 */
	ServiceHandler handler;
	private ServiceReceiver receiver;
	/**
	 * Broadcasts are posted here so they leave from the main thread, not from the stack's or
	 * binder threads.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private final IBinder binder = new ServiceBinder();
	/**
	 * Copy-on-write lists let the timer, SIP and binder threads iterate while others append;
	 * nothing is ever removed, so an index, which is the id that clients use, stays valid.
	 */
	final List<Account> accounts = new CopyOnWriteArrayList<>();
	final List<Call> calls = new CopyOnWriteArrayList<>();
	private SipStack stack;
	private SipProvider provider;
	private AddressFactory addresses;
	private HeaderFactory headers;
	private MessageFactory messages;
	private ScheduledExecutorService timer;
	/**
	 * Local address and port picked by init; they fill the Via, the Contact and the SDP of every
	 * message.
	 */
	private String address;
	private int port;
	private String serverHost;
	private int serverPort = 5060;
	/**
	 * Either "udp" or "tcp", as set by setServer; it is used in Via, Route and Contact.
	 */
	private String transport = "udp";
	private String userAgent;
	private Account defaultAccount;
	/**
	 * Index in calls of the call that getState reports; it stays -1 until the first call.
	 */
	private int active = -1;
	/**
	 * Starts at -1, so the first setNetworkType with any other value counts as a change.
	 */
	private int networkType = -1;
	private boolean keepAlive;
	/**
	 * When false, incoming INVITEs get 480 and placeCall returns -1.
	 */
	private boolean enabled = true;

	/**
	 * Also serves as the credentials the digest helper asks for through getCredentials. status
	 * holds the last final response code (408 on a timeout), pending is true between a REGISTER
	 * sent and its answer, expires keeps the last positive expiry, and keptAlive is the time in ms
	 * of the last heartbeat.
	 */
	static final class Account implements UserCredentials {
		String name, username, password, server, proxy, displayName;
		int keepalive, status, expires = 3600;
		boolean registered, pending, privacy;
		long keptAlive;

		public String getUserName() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getSipDomain() {
			return server;
		}

		String uri() {
			return "sip:" + username + "@" + server;
		}
	}

	/**
	 * state is 0 ended, 1 outgoing INVITE sent, 2 incoming and ringing, 3 established, 4 on hold;
	 * it is volatile because SIP threads write it and binder threads read it.
	 */
	static final class Call {
		Account account;
		Dialog dialog;
		// The INVITE's transaction: a ServerTransaction for an incoming call.
		Transaction transaction;
		volatile int state;
	}

	/**
	 * Body of a binder call run by sip(); the value it returns is what the client gets.
	 */
	interface Work {
		int run() throws Exception;
	}

	/**
	 * Installs UncaughtExceptionLogger as every thread's default handler, passing it the previous
	 * one, then starts the handler thread and listens, for this app only, for SERVICE_DEINIT.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this, Thread.getDefaultUncaughtExceptionHandler()));
		HandlerThread thread = new HandlerThread("SipService");
		thread.start();
		handler = new ServiceHandler(this, thread.getLooper());
		receiver = new ServiceReceiver(this);
		registerReceiver(receiver, new IntentFilter(ACTION + "SERVICE_DEINIT"), RECEIVER_NOT_EXPORTED);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onDestroy() {
		// The stack stops first, while the receiver and the handler thread still exist.
		deinit();
		unregisterReceiver(receiver);
		handler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	void stopAfter(int delay) {
		handler.sendEmptyMessageDelayed(3, delay);
	}

	// Starts the SIP stack on a free port of the local address that routes to the server.
	synchronized void init() {
		// provider is non-null only while a started stack is up, so repeated calls build nothing
		// twice.
		if (provider != null) {
			return;
		}
		try {
			Properties properties = new Properties();
			properties.setProperty("javax.sip.STACK_NAME", "SipService");
			stack = new SipStackImpl(properties);
			addresses = new AddressFactoryImpl();
			headers = new HeaderFactoryImpl();
			messages = new MessageFactoryImpl();
			// Connecting a UDP socket sends no packet; it only makes the system choose the local
			// address that routes to the server, so the stack binds the interface that reaches it.
			// Without a server it falls back to loopback.
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.connect(new InetSocketAddress(serverHost == null ? "127.0.0.1" : serverHost, serverPort));
				address = socket.getLocalAddress().getHostAddress();
			}
			// Port 0 asks the system for a free port; the socket closes at once so the stack can
			// bind that same port.
			try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0))) {
				port = socket.getLocalPort();
			}
			// UDP and TCP listen on one address and port, so Contact and Via stay the same for
			// either transport.
			provider = stack.createSipProvider(stack.createListeningPoint(address, port, "udp"));
			provider.addListeningPoint(stack.createListeningPoint(address, port, "tcp"));
			provider.addSipListener(this);
			stack.start();
			timer = Executors.newSingleThreadScheduledExecutor();
			// Checks once a second; each account's own interval decides whether a heartbeat goes
			// out.
			timer.scheduleWithFixedDelay(this::keepAlive, 1, 1, TimeUnit.SECONDS);
		} catch (Exception e) {
			Logger.error("SipService init: " + e);
			// A stack that did not come up whole is stopped, and the next call starts afresh.
			if (stack != null) {
				stack.stop();
				stack = null;
				provider = null;
			}
		}
	}

	synchronized void deinit() {
		// provider is cleared along with the stack, so init builds a new one and isRunning turns
		// false.
		if (stack != null) {
			timer.shutdownNow();
			stack.stop();
			stack = null;
			provider = null;
		}
		// Registrations are marked lost, so placeCall refuses until an account registers again;
		// the status codes are kept.
		for (Account account : accounts) {
			account.registered = false;
		}
	}

	// Runs a call of the binder with the stack up; a failure is logged and gives -1.
	synchronized int sip(Work work) {
		try {
			// This method and init share the service's lock, so binder calls run one at a time and
			// the nested init re-enters it; any call after setServer or deinit rebuilds the stack
			// first.
			init();
			return work.run();
		} catch (Exception e) {
			Logger.error("SipService: " + e);
			return -1;
		}
	}

	private void broadcast(String action) {
		main.post(new ActionBroadcaster(this, ACTION + action));
	}

	/**
	 * Finds the account by name, else appends a new one, so the first use of a name fixes its id:
	 * configureAccount("default") and then registerAccount("default") both reach index 0.
	 */
	private Account account(String name) {
		for (Account account : accounts) {
			if (account.name.equals(name)) {
				return account;
			}
		}
		Account account = new Account();
		account.name = name;
		accounts.add(account);
		return account;
	}

	/**
	 * Matches the Call-ID of each call's latest transaction, ended calls included, and gives null
	 * for an unknown Call-ID.
	 */
	private Call find(String callId) {
		for (Call call : calls) {
			if (callId.equals(callId(call.transaction.getRequest()))) {
				return call;
			}
		}
		return null;
	}

	private static String callId(Message message) {
		return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
	}

	// Requests go to the account's proxy, else to the server set by setServer, else to its domain.
	private String hop(Account account) {
		// With no proxy, setServer("h", 5060, 0) gives "h:5060"; with neither set, the account's
		// server is used as it stands.
		return !TextUtils.isEmpty(account.proxy) ? account.proxy : serverHost != null ? serverHost + ":" + serverPort : account.server;
	}

	// A request out of a dialog, from the account to the given address, routed to its hop.
	private Request request(Account account, String method, URI uri, URI to) throws Exception {
		// CSeq starts at 1, the From tag is the hex of System.nanoTime(), To has no tag yet, and
		// Max-Forwards is 70.
		Request request = messages.createRequest(uri, method, provider.getNewCallId(), headers.createCSeqHeader(1L, method),
				headers.createFromHeader(addresses.createAddress(account.displayName, addresses.createURI(account.uri())), Long.toHexString(System.nanoTime())),
				headers.createToHeader(addresses.createAddress(to), null),
				Collections.singletonList(headers.createViaHeader(address, port, transport, null)), headers.createMaxForwardsHeader(70));
		// A loose-routing Route header sends the request to the hop while the Request-URI keeps
		// the real target.
		request.addHeader(headers.createRouteHeader(addresses.createAddress("<sip:" + hop(account) + ";lr;transport=" + transport + ">")));
		return request;
	}

	/**
	 * Every outgoing message gets a Contact at the local address, port and transport, and a
	 * User-Agent once setUserAgent has given one.
	 */
	private <M extends Message> M stamp(M message) throws ParseException {
		message.setHeader(headers.createContactHeader(addresses.createAddress("sip:" + address + ":" + port + ";transport=" + transport)));
		if (userAgent != null) {
			message.setHeader(headers.createUserAgentHeader(Collections.singletonList(userAgent)));
		}
		return message;
	}

	private ClientTransaction send(Request request, Object data, Dialog dialog) throws Exception {
		ClientTransaction transaction = provider.getNewClientTransaction(stamp(request));
		// The Account or Call rides on the transaction so that responses, challenges and timeouts
		// find their owner; a Call's transaction is replaced so that find and cancel use the
		// newest.
		transaction.setApplicationData(data);
		if (data instanceof Call) {
			((Call) data).transaction = transaction;
		}
		// Requests made by dialog.createRequest go out through their dialog; the others are sent
		// by the transaction alone.
		if (dialog == null) {
			transaction.sendRequest();
		} else {
			dialog.sendRequest(transaction);
		}
		return transaction;
	}

	private void respond(ServerTransaction transaction, int code, String sdp) throws Exception {
		Response response = messages.createResponse(code, transaction.getRequest());
		ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
		// The To tag is the hex hash of the Call-ID, so the 180 and the 200 for one INVITE carry
		// the same tag and belong to one dialog.
		if (to.getTag() == null) {
			to.setTag(Integer.toHexString(callId(response).hashCode()));
		}
		if (sdp != null) {
			response.setContent(sdp, headers.createContentTypeHeader("application", "sdp"));
		}
		transaction.sendResponse(stamp(response));
	}

	// The SDP offer or answer; no RTP is sent to its ports.
	private String sdp(boolean video, String direction) {
		// With local port 5070, audio is offered on 5072 with payload 0 (PCMU) and video on 5074
		// with payload 96 mapped to H264.
		return "v=0\r\no=- 1 1 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address + "\r\nt=0 0\r\na=" + direction
				+ "\r\nm=audio " + (port + 2) + " RTP/AVP 0\r\n" + (video ? "m=video " + (port + 4) + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n" : "");
	}

	/**
	 * A re-INVITE whose offer says sendonly puts this side on hold.
	 */
	private static boolean held(Request request) {
		return new String(request.getRawContent()).contains("a=sendonly");
	}

	private void register(Account account, int expires) throws Exception {
		// Sent to sip:server, with the account's own URI in From and To.
		Request request = request(account, Request.REGISTER, addresses.createURI("sip:" + account.server), addresses.createURI(account.uri()));
		request.addHeader(headers.createExpiresHeader(expires));
		// Expiry 0 unregisters and leaves expires at the last positive value, so a later
		// re-register reuses it.
		if (expires > 0) {
			account.expires = expires;
		}
		// pending lets checkRegistration wait for this REGISTER's answer.
		account.pending = true;
		send(request, account, null);
	}

	private void registered(Account account, int code, boolean registered) {
		// The lock is the account's own monitor, the one checkRegistration waits on; notifyAll
		// wakes those waiters once status and pending have changed, and the broadcast follows
		// outside the lock.
		synchronized (account) {
			account.status = code;
			account.registered = registered;
			account.pending = false;
			account.notifyAll();
		}
		broadcast("REGISTRATION_STATE");
	}

	private void hold(Call call, boolean state) throws Exception {
		// A re-INVITE in the dialog offers sendonly to hold and sendrecv to resume; the state
		// changes only when processResponse sees the 2xx.
		Request request = call.dialog.createRequest(Request.INVITE);
		request.setContent(sdp(false, state ? "sendonly" : "sendrecv"), headers.createContentTypeHeader("application", "sdp"));
		send(request, call, call.dialog);
	}

	private void end(Call call) {
		// Marks the call ended on this side only; the caller sends any BYE, CANCEL or reject.
		call.state = 0;
		broadcast("CALL_STATE");
	}

	private void keepAlive() {
		long now = System.currentTimeMillis();
		for (Account account : accounts) {
			// With keepalive 30, a registered account and a last heartbeat 31000 ms ago, 31000 >=
			// 30000, so one goes out and keptAlive moves to now.
			if (keepAlive && account.registered && account.keepalive > 0 && now - account.keptAlive >= account.keepalive * 1000L) {
				account.keptAlive = now;
				// A hop "h:5080" gives host h and port 5080; without a port, 5060 is used.
				String[] hop = hop(account).split(":");
				try {
					((ListeningPointExt) provider.getListeningPoint(transport)).sendHeartbeat(hop[0], hop.length > 1 ? Integer.parseInt(hop[1]) : 5060);
				} catch (Exception e) {
					Logger.error("Keep-alive: " + e);
				}
			}
		}
	}

	@Override
	public UserCredentials getCredentials(ClientTransaction transaction, String realm) {
		// The digest helper asks here when answering a challenge; a Call's data gives its account,
		// and any other data is the registering Account.
		Object data = transaction.getApplicationData();
		return data instanceof Call ? ((Call) data).account : (Account) data;
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		String callId = callId(request);
		Call call = find(callId);
		try {
			// An ACK completes the handshake for a 200 and needs no answer or new transaction.
			if (method.equals(Request.ACK)) {
				return;
			}
			// In-dialog requests may arrive with a transaction already; new ones get one made
			// here.
			ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction() : provider.getNewServerTransaction(request);
			if (method.equals(Request.INVITE) && call == null) {
				// An INVITE with an unknown Call-ID starts an incoming call: 480 when disabled,
				// else 180, ringing state 2, the call becomes active, and its Call-ID goes out as
				// sessid for startCall.
				if (!enabled) {
					respond(transaction, 480, null);
					return;
				}
				call = new Call();
				// Incoming calls always belong to defaultAccount, which is null until some
				// registerAccount marks an account default.
				call.account = defaultAccount;
				call.transaction = transaction;
				call.dialog = transaction.getDialog();
				call.state = 2;
				respond(transaction, 180, null);
				calls.add(call);
				active = calls.indexOf(call);
				main.post(() -> sendBroadcast(new Intent(ACTION + "INCOMING_CALL").putExtra("sessid", callId)));
			} else if (method.equals(Request.INVITE)) {
				// A re-INVITE from the peer that offers sendonly holds this side and is answered
				// recvonly; any other offer resumes the call to 3.
				call.state = held(request) ? 4 : 3;
				respond(transaction, 200, sdp(false, call.state == 4 ? "recvonly" : "sendrecv"));
			} else if (method.equals(Request.BYE) || method.equals(Request.CANCEL)) {
				// BYE or CANCEL is answered 200 even when no call matches; a CANCEL of a ringing
				// call also ends the original INVITE with 487.
				respond(transaction, 200, null);
				if (call == null) {
					return;
				}
				if (method.equals(Request.CANCEL) && call.state == 2) {
					respond((ServerTransaction) call.transaction, 487, null);
				}
				call.state = 0;
			} else {
				// Other methods get no response and no broadcast.
				return;
			}
			broadcast("CALL_STATE");
		} catch (Exception e) {
			Logger.error("SIP request: " + e);
		}
	}

	@Override
	public void processResponse(ResponseEvent event) {
		ClientTransaction transaction = event.getClientTransaction();
		Response response = event.getResponse();
		int code = response.getStatusCode();
		// Provisional responses and responses with no client transaction are skipped; only final
		// answers change state.
		if (transaction == null || code < 200) {
			return;
		}
		Request request = transaction.getRequest();
		Object data = transaction.getApplicationData();
		try {
			// A challenge is answered once, with the account's password.
			if ((code == 401 || code == 407) && request.getHeader(AuthorizationHeader.NAME) == null && request.getHeader(ProxyAuthorizationHeader.NAME) == null) {
				// A request that already carried credentials is not retried, so a refused password
				// ends as a 401 or 407 status. The retry carries the same data and becomes the
				// Call's transaction.
				ClientTransaction retry = ((SipStackExt) stack).getAuthenticationHelper(this, headers).handleChallenge(response, transaction, provider, 5);
				retry.setApplicationData(data);
				if (data instanceof Call) {
					((Call) data).transaction = retry;
				}
				retry.sendRequest();
			} else if (data instanceof Account) {
				// An account counts as registered only on a 200 to a REGISTER with a positive
				// Expires; the 200 to an unregister (Expires 0) sets it false.
				registered((Account) data, code, code == 200 && request.getExpires().getExpires() > 0);
			} else if (data instanceof Call) {
				Call call = (Call) data;
				// Only INVITEs carry a Call, since BYE and CANCEL are sent with null data. A 2xx
				// is ACKed with the response's CSeq number and gives state 4 if that INVITE
				// offered sendonly, else 3; a failed first INVITE (state 1) ends the call, while a
				// failed re-INVITE leaves the state as it was.
				if (code < 300) {
					call.dialog = event.getDialog();
					call.dialog.sendAck(stamp(call.dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber())));
					call.state = held(request) ? 4 : 3;
				} else if (call.state == 1) {
					call.state = 0;
				}
				broadcast("CALL_STATE");
			}
		} catch (Exception e) {
			Logger.error("SIP response: " + e);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		// Server transaction timeouts are ignored; a REGISTER timeout records 408 and unregisters,
		// and an INVITE timeout ends the call.
		Object data = event.isServerTransaction() ? null : event.getClientTransaction().getApplicationData();
		if (data instanceof Account) {
			registered((Account) data, 408, false);
		} else if (data instanceof Call) {
			end((Call) data);
		}
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}

	/**
	 * Runs on binder threads; the calls that touch the stack go through sip(), and the others set
	 * fields directly.
	 */
	final class ServiceBinder extends SipServiceStub {

		private AudioManager audio() {
			return (AudioManager) getSystemService(AUDIO_SERVICE);
		}

		@Override
		public void registerAccount(String name, String domain, String login, int keepalive, String outboundProxy, String regTimeout, boolean isDefault, boolean enablePrivacy) {
			// An empty domain, login or proxy keeps what configureAccount set; regTimeout must
			// parse as an int, else sip() logs the failure, and the client gets no result either
			// way.
			sip(() -> {
				Account account = account(name);
				if (!TextUtils.isEmpty(domain)) {
					account.server = domain;
				}
				if (!TextUtils.isEmpty(login)) {
					account.username = login;
				}
				if (!TextUtils.isEmpty(outboundProxy)) {
					account.proxy = outboundProxy;
				}
				account.keepalive = keepalive;
				account.privacy = enablePrivacy;
				if (isDefault) {
					defaultAccount = account;
				}
				register(account, Integer.parseInt(regTimeout));
				return 0;
			});
		}

		@Override
		public void reset() {
			handler.sendEmptyMessage(2);
		}

		@Override
		public int getState() {
			// Gives 0 when no call has happened yet.
			return active < 0 ? 0 : calls.get(active).state;
		}

		// Answers the incoming call whose Call-ID is sessid.
		@Override
		public int startCall(String sessid, boolean video) {
			return sip(() -> {
				Call call = find(sessid);
				// Only a ringing incoming call can be answered; the result is its index, the id
				// the other call methods take.
				if (call == null || call.state != 2) {
					return -1;
				}
				respond((ServerTransaction) call.transaction, 200, sdp(video, "sendrecv"));
				call.state = 3;
				active = calls.indexOf(call);
				broadcast("CALL_STATE");
				return active;
			});
		}

		@Override
		public void endCall(int sessid) {
			sip(() -> {
				Call call = calls.get(sessid);
				// An established or held call gets BYE, a ringing incoming one 486 and an outgoing
				// one CANCEL; the call is marked ended at once, without waiting for the answer,
				// and an index out of range throws inside sip().
				if (call.state >= 3) {
					send(call.dialog.createRequest(Request.BYE), null, call.dialog);
				} else if (call.state == 2) {
					respond((ServerTransaction) call.transaction, 486, null);
				} else {
					cancel(sessid);
				}
				end(call);
				return 0;
			});
		}

		@Override
		public void setMute(int sessid, boolean state) {
			// This is the device-wide microphone mute, so it covers every call.
			audio().setMicrophoneMute(state);
		}

		@Override
		public void unregister(int id) {
			sip(() -> {
				// Expiry 0 unregisters; registered turns false when the 200 arrives.
				register(accounts.get(id), 0);
				return 0;
			});
		}

		// Keeps nothing when the user name or the server is empty.
		@Override
		public boolean configureAccount(String name, String username, String password, String server, String proxy) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(server)) {
				return false;
			}
			// Runs outside sip(), so it neither starts the stack nor registers; unlike
			// registerAccount, it overwrites the proxy even with an empty one.
			Account account = account(name);
			account.username = username;
			account.password = password;
			account.server = server;
			account.proxy = proxy;
			return true;
		}

		@Override
		public void updateAccount(int acc_id, String name, int keepalive) {
			sip(() -> {
				Account account = accounts.get(acc_id);
				// Renaming changes which name account() finds; the account then re-registers with
				// its last expiry.
				account.name = name;
				account.keepalive = keepalive;
				register(account, account.expires);
				return 0;
			});
		}

		@Override
		public void setHold(int call_id, boolean state) {
			sip(() -> {
				hold(calls.get(call_id), state);
				return 0;
			});
		}

		@Override
		public void setSpeaker(int sessid, boolean state) {
			audio().setSpeakerphoneOn(state);
		}

		@Override
		public void cancel(int id) {
			sip(() -> {
				Call call = calls.get(id);
				// A CANCEL is built from the INVITE's client transaction only while that INVITE is
				// unanswered (state 1); otherwise nothing is sent.
				if (call.state == 1) {
					send(((ClientTransaction) call.transaction).createCancel(), null, null);
				}
				return 0;
			});
		}

		// Resumes the call and holds the other established ones.
		@Override
		public void setActive(int id) {
			sip(() -> {
				// The other calls are held before the chosen one resumes; active moves at once,
				// while the states follow the 2xx answers.
				for (Call call : calls) {
					if (call.state == 3 && calls.indexOf(call) != id) {
						hold(call, true);
					}
				}
				if (calls.get(id).state == 4) {
					hold(calls.get(id), false);
				}
				active = id;
				return 0;
			});
		}

		@Override
		public void setDisplayName(int id, String name) {
			accounts.get(id).displayName = name;
		}

		@Override
		public void setLevel(int level, int new_level) {
			audio().setStreamVolume(level, new_level, 0);
		}

		@Override
		public void setEnabled(boolean state) {
			enabled = state;
		}

		@Override
		public boolean isRegistered() {
			// Only the default account counts.
			return defaultAccount != null && defaultAccount.registered;
		}

		// true keeps the service running after its clients unbind.
		@Override
		public void setBackground(boolean state) {
			if (state) {
				startService(new Intent(SipService.this, SipService.class));
			} else {
				stopSelf();
			}
		}

		@Override
		public boolean isRunning() {
			return provider != null;
		}

		@Override
		public void setKeepAlive(boolean state) {
			// A global switch; each account's keepalive interval, in seconds, still gates its
			// heartbeats.
			keepAlive = state;
		}

		// A change of network registers the registered accounts again.
		@Override
		public void setNetworkType(int nw_type) {
			sip(() -> {
				// Types 0 and then 1 re-register each registered account with its last expiry; the
				// same type twice does nothing.
				if (networkType != nw_type) {
					networkType = nw_type;
					for (Account account : accounts) {
						if (account.registered) {
							register(account, account.expires);
						}
					}
				}
				return 0;
			});
		}

		@Override
		public void setUserAgent(String agent) {
			userAgent = agent;
		}

		// The stack starts again, on the local address that routes to the new server, at the next call.
		@Override
		public void setServer(String host, int port, int transport) {
			// Transport 1 means TCP and any other value UDP.
			serverHost = host;
			serverPort = port;
			SipService.this.transport = transport == 1 ? "tcp" : "udp";
			deinit();
		}

		@Override
		public int getAccountStatus(int id, String uri) {
			// An out-of-range id, or a URI that differs from the account's, gives -1; an empty URI
			// skips the check, and status is 0 before any final answer.
			if (id < 0 || id >= accounts.size()) {
				return -1;
			}
			Account account = accounts.get(id);
			return TextUtils.isEmpty(uri) || uri.equals(account.uri()) ? account.status : -1;
		}

		// From the default account to a sip: URI, or to a user or number at its domain.
		@Override
		public int placeCall(String destination, boolean video) {
			return sip(() -> {
				Account account = defaultAccount;
				if (!enabled || account == null || !account.registered) {
					return -1;
				}
				// "123" with server h becomes sip:123@h, while a destination that starts with sip:
				// is used as it stands.
				URI uri = addresses.createURI(destination.startsWith("sip:") ? destination : "sip:" + destination + "@" + account.server);
				Request request = request(account, Request.INVITE, uri, uri);
				// Adds a Privacy: id header when the account asked for privacy.
				if (account.privacy) {
					request.addHeader(headers.createHeader("Privacy", "id"));
				}
				request.setContent(sdp(video, "sendrecv"), headers.createContentTypeHeader("application", "sdp"));
				Call call = new Call();
				call.account = account;
				call.state = 1;
				// The result is the new call's index, which endCall and cancel take.
				send(request, call, null);
				calls.add(call);
				active = calls.indexOf(call);
				broadcast("CALL_STATE");
				return active;
			});
		}

		// With waitForChange it first waits, at most 32 s, for the answer to the account's pending REGISTER,
		// without holding up the other calls; an interrupted wait gives -1.
		@Override
		public int checkRegistration(String expectedUri, boolean waitForChange) {
			// The first account whose URI matches is used; no match gives -1.
			for (Account account : accounts) {
				if (account.uri().equals(expectedUri)) {
					synchronized (account) {
						// The deadline is fixed before the loop, so a wake-up without an answer
						// only waits for what is left of the 32 s.
						long end = System.currentTimeMillis() + 32000;
						try {
							for (long left; waitForChange && account.pending && (left = end - System.currentTimeMillis()) > 0; ) {
								account.wait(left);
							}
						} catch (InterruptedException e) {
							return -1;
						}
					}
					// status is read after the lock is released, so it is the answer that ended
					// the wait, or the last one before it.
					return account.status;
				}
			}
			return -1;
		}
	}
}
