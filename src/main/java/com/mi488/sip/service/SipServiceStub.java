/*
 * Service-side base for ISipService. A subclass supplies the methods, and onTransact turns each
 * incoming Parcel into a call. It switches on the transaction code, checks the interface token,
 * reads the arguments, calls the matching method and writes the exception header plus any int
 * result. asInterface gives callers the local object itself when the binder lives in their
 * process, and otherwise a SipServiceProxy that marshals calls through transact. Argument reads
 * follow the proxy's write order for each code.
 */
package com.mi488.sip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {
	/**
	 * Registering this object under the descriptor lets queryLocalInterface find it, so
	 * asInterface can return it directly without marshalling.
	 */
	public SipServiceStub() {
		attachInterface(this, "com.mi488.sip.service.ISipService");
	}

	/**
	 * A null binder gives null, a local object that implements ISipService is returned as is, and
	 * any other binder is wrapped in a new proxy.
	 */
	public static ISipService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.mi488.sip.service.ISipService");
		if ((iin != null) && ((iin instanceof ISipService))) {
			return (ISipService) iin;
		}
		return new SipServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Returns true for the codes handled here; any other code goes to Binder.onTransact.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// The descriptor query is answered without enforceInterface, since the caller sends no
		// token for it.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.mi488.sip.service.ISipService");
			return true;

		case 1:
			// enforceInterface throws SecurityException when the token differs from the
			// descriptor, so mismatched data never reaches the method.
			data.enforceInterface("com.mi488.sip.service.ISipService");
			// Java evaluates arguments left to right, so these reads consume the Parcel in exactly
			// the order the proxy wrote it.
			registerAccount(data.readString(),
			data.readString(),
			data.readString(),
			data.readInt(),
			data.readString(),
			data.readString(),
			data.readInt() != 0,
			data.readInt() != 0);
			// Written only after the method returns; the proxy's readException expects this header
			// before any result.
			reply.writeNoException();
			return true;

		case 2:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			reset();
			reply.writeNoException();
			return true;

		case 3:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			// result is declared in this case but shares the switch's scope, so later cases reuse
			// it.
			int result = getState();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
			
		case 4:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			result = startCall(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
			
		case 5:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			endCall(data.readInt());
			reply.writeNoException();
			return true;
			
		case 6:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setMute(
			data.readInt(),
			data.readInt() != 0);
			reply.writeNoException();
			return true;

		case 7:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			unregister(data.readInt());
			reply.writeNoException();
			return true;
		
		case 8:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			// The boolean goes back as 1 or 0 through the shared int, and the proxy turns any
			// nonzero value into true.
			result = configureAccount(data.readString(), data.readString(), data.readString(), data.readString(), data.readString()) ? 1 : 0;
			reply.writeNoException();
			reply.writeInt(result);
			return true;
			
		case 9:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			updateAccount(data.readInt(), data.readString(), data.readInt());
			reply.writeNoException();
			return true;
		
		case 10:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setHold(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		
		case 11:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setSpeaker(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		
		case 12:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			cancel(data.readInt());
			reply.writeNoException();
			return true;
		
		case 13:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setActive(data.readInt());
			reply.writeNoException();
			return true;
		
		case 14:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setDisplayName(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		
		case 15:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setLevel(data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		
		case 16:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setEnabled(data.readInt() != 0);
			reply.writeNoException();
			return true;
		
		case 17:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			result = isRegistered() ? 1 : 0;
			reply.writeNoException();
			reply.writeInt(result);
			return true;
			
		case 18:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setBackground(data.readInt() != 0);
			reply.writeNoException();
			return true;
		
		case 19:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			result = isRunning() ? 1 : 0;
			reply.writeNoException();
			reply.writeInt(result);
			return true;

		case 20:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setKeepAlive(data.readInt() != 0);
			reply.writeNoException();
			return true;
			
		case 21:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setNetworkType(data.readInt());
			reply.writeNoException();
			return true;
		
		case 22:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setUserAgent(data.readString());
			reply.writeNoException();
			return true;
		
		case 23:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			setServer(data.readString(), data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
			
		case 24:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			result = getAccountStatus(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(result);
			return true;
			
		case 25:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			result = placeCall(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
			
		case 26:
			data.enforceInterface("com.mi488.sip.service.ISipService");
			result = checkRegistration(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		
		// Falling through here leaves unknown codes to the base Binder handling.
		return super.onTransact(code, data, reply, flags);
	}
}
