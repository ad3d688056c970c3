/*
 * Lists the calls a client can make on the SIP service across a binder. Accounts and calls are
 * addressed by index, except in startCall, which takes the Call-ID from the incoming-call
 * broadcast. Failures inside the service come back as -1 from the calls that return an int.
 */
package com.mi488.sip.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The SIP service's calls. SipServiceStub serves them and SipServiceProxy sends them.
 */
public interface ISipService extends IInterface {

	/**
	 * regTimeout is an expiry in seconds written as a decimal string; an empty domain, login or
	 * proxy keeps the configured value.
	 */
	void registerAccount(String name, String domain, String login, int keepalive, String outboundProxy, String regTimeout, boolean isDefault, boolean enablePrivacy) throws RemoteException;

	void reset() throws RemoteException;

	/**
	 * State of the active call: 0 none or ended, 1 calling, 2 ringing, 3 established, 4 held.
	 */
	int getState() throws RemoteException;

	int startCall(String sessid, boolean video) throws RemoteException;

	void endCall(int sessid) throws RemoteException;

	void setMute(int sessid, boolean state) throws RemoteException;

	void unregister(int id) throws RemoteException;

	boolean configureAccount(String name, String username, String password, String server, String proxy) throws RemoteException;

	void updateAccount(int acc_id, String name, int keepalive) throws RemoteException;

	void setHold(int call_id, boolean state) throws RemoteException;

	void setSpeaker(int sessid, boolean state) throws RemoteException;

	void cancel(int id) throws RemoteException;

	void setActive(int id) throws RemoteException;

	void setDisplayName(int id, String name) throws RemoteException;

	void setLevel(int level, int new_level) throws RemoteException;

	void setEnabled(boolean state) throws RemoteException;

	boolean isRegistered() throws RemoteException;

	void setBackground(boolean state) throws RemoteException;

	boolean isRunning() throws RemoteException;

	void setKeepAlive(boolean state) throws RemoteException;

	void setNetworkType(int nw_type) throws RemoteException;

	void setUserAgent(String agent) throws RemoteException;

	void setServer(String host, int port, int transport) throws RemoteException;

	int getAccountStatus(int id, String uri) throws RemoteException;

	int placeCall(String destination, boolean video) throws RemoteException;

	/**
	 * Returns the last final response code of the account with that URI, or -1 if no account
	 * matches.
	 */
	int checkRegistration(String expectedUri, boolean waitForChange) throws RemoteException;
}
