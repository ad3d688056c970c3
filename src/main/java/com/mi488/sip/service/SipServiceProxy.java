/*
 * Client-side Binder proxy for ISipService. Each method writes the interface token, then its
 * arguments, into a pooled Parcel. It calls transact on the remote IBinder with a fixed code from
 * 1 to 26, rethrows any exception the service side reported, and reads an int result where the
 * method returns one. Codes and argument order must stay in step with the onTransact switch in
 * SipServiceStub, which reads the same fields in the same order. Booleans travel as the ints 1 or
 * 0 and come back as true for any nonzero int.
 */
package com.mi488.sip.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SipServiceProxy
  implements ISipService
{
  /**
   * Binder of the service object; every call goes through it, and asBinder hands it back
   * unchanged.
   */
  private IBinder remote;

  /**
   * SipServiceStub.asInterface builds this when the binder has no local ISipService object in the
   * calling process.
   */
  SipServiceProxy(IBinder binder)
  {
    remote = binder;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  /**
   * Transaction 1 writes, in order, three strings, an int, two strings and two boolean ints;
   * moving any write breaks the stub's matching reads.
   */
  @Override
  public final void registerAccount(String name, String domain, String login, int keepalive, String outboundProxy, String regTimeout, boolean isDefault, boolean enablePrivacy) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The stub's enforceInterface checks this token before reading any argument, so it must be
      // the first thing written.
      data.writeInterfaceToken("com.mi488.sip.service.ISipService");
      data.writeString(name);
      data.writeString(domain);
      data.writeString(login);
      data.writeInt(keepalive);
      data.writeString(outboundProxy);
      data.writeString(regTimeout);
      data.writeInt(isDefault ? 1 : 0);
      data.writeInt(enablePrivacy ? 1 : 0);
      // Flags 0 makes this a two-way call that blocks until the service side has filled reply.
      remote.transact(1, data, reply, 0);
      // Reads the header the stub writes with writeNoException and throws if an exception was
      // recorded instead; it must come before any result is read.
      reply.readException();
    }
    finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 2 carries only the token and returns nothing, so reply holds just the exception
   * header.
   */
  @Override
  public final void reset() throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.mi488.sip.service.ISipService");
      remote.transact(2, data, reply, 0);
      reply.readException();
    }
    finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * Transaction 3: the int is read after the exception header, matching the stub's
   * writeNoException followed by writeInt.
   */
  @Override
  public final int getState() throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int result;
    try
    {
      data.writeInterfaceToken("com.mi488.sip.service.ISipService");
      remote.transact(3, data, reply, 0);
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

	/**
	 * Transaction 4 sends the session string and then the video flag (true as 1); it returns the
	 * int the service wrote.
	 */
	@Override
	public final int startCall(String sessid, boolean video) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeString(sessid);
			data.writeInt(video?1:0);
			remote.transact(4, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	/**
	 * Transaction 5 sends one int and expects no result.
	 */
	@Override
	public final void endCall(int sessid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(sessid);
			remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
	/**
	 * Transaction 6 writes the id before the flag; the stub reads them in that order.
	 */
	@Override
	public final void setMute(int sessid, boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(sessid);
			data.writeInt(state?1:0);
			remote.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 7 sends one int.
	 */
	@Override
	public final void unregister(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(id);
			remote.transact(7, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 8 sends five strings in the order name, username, password, server, proxy. The
	 * reply int becomes the boolean, so a reply of 1 gives true and 0 gives false.
	 */
	@Override
	public final boolean configureAccount(String name, String username, String password, String server, String proxy) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeString(name);
			data.writeString(username);
			data.writeString(password);
			data.writeString(server);
			data.writeString(proxy);
			remote.transact(8, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	/**
	 * Transaction 9 writes an int, a string, then an int.
	 */
	@Override
	public final void updateAccount(int acc_id, String name, int keepalive) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(acc_id);
			data.writeString(name);
			data.writeInt(keepalive);
			remote.transact(9, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 10 sends the call id, then the flag as 1 or 0.
	 */
	@Override
	public final void setHold(int call_id, boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(call_id);
			data.writeInt(state?1:0);
			remote.transact(10, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 11 has the same layout as setMute.
	 */
	@Override
	public final void setSpeaker(int sessid, boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(sessid);
			data.writeInt(state?1:0);
			remote.transact(11, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 12 sends one int.
	 */
	@Override
	public final void cancel(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(id);
			remote.transact(12, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 13 sends one int.
	 */
	@Override
	public final void setActive(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(id);
			remote.transact(13, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 14 writes the id before the name.
	 */
	@Override
	public final void setDisplayName(int id, String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(id);
			data.writeString(name);
			remote.transact(14, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 15 writes level first, then new_level; swapping them would swap their meaning on
	 * the service side.
	 */
	@Override
	public final void setLevel(int level, int new_level) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(level);
			data.writeInt(new_level);
			remote.transact(15, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 16 sends a single boolean int.
	 */
	@Override
	public final void setEnabled(boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(state?1:0);
			remote.transact(16, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 17 sends only the token, and any nonzero reply int becomes true.
	 */
	@Override
	public final boolean isRegistered() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			remote.transact(17, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	/**
	 * Transaction 18 sends a single boolean int.
	 */
	@Override
	public final void setBackground(boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(state?1:0);
			remote.transact(18, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 19 decodes its reply the same way as isRegistered.
	 */
	@Override
	public final boolean isRunning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			remote.transact(19, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	/**
	 * Transaction 20 sends a single boolean int.
	 */
	@Override
	public final void setKeepAlive(boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(state?1:0);
			remote.transact(20, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 21 sends one int.
	 */
	@Override
	public final void setNetworkType(int nw_type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(nw_type);
			remote.transact(21, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 22 sends one string.
	 */
	@Override
	public final void setUserAgent(String agent) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeString(agent);
			remote.transact(22, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 23 writes the host string, then port, then transport as ints.
	 */
	@Override
	public final void setServer(String host, int port, int transport) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeString(host);
			data.writeInt(port);
			data.writeInt(transport);
			remote.transact(23, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Transaction 24 writes the id before the uri and returns the service's int unchanged.
	 */
	@Override
	public final int getAccountStatus(int id, String uri) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeInt(id);
			data.writeString(uri);
			remote.transact(24, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	/**
	 * Transaction 25 has the same layout as startCall but its own code, so the service runs a
	 * different method.
	 */
	@Override
	public final int placeCall(String destination, boolean video) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeString(destination);
			data.writeInt(video?1:0);
			remote.transact(25, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	/**
	 * Transaction 26 is the highest code in use. The stub handles codes 1 to 26 and passes any
	 * other code to Binder.onTransact.
	 */
	@Override
	public final int checkRegistration(String expectedUri, boolean waitForChange) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.mi488.sip.service.ISipService");
			data.writeString(expectedUri);
			data.writeInt(waitForChange?1:0);
			remote.transact(26, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

}
