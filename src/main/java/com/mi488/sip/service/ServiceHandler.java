/*
 * Handler that runs SipService lifecycle commands on the looper it is given: message 1 calls init,
 * 2 calls deinit then init, 3 logs and stops the service.
 */
package com.mi488.sip.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.voipswitch.util.Logger;

final class ServiceHandler extends Handler
{
  final SipService service;

  public ServiceHandler(SipService service, Looper looper)
  {
    super(looper);
    this.service = service;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Codes other than 1, 2 and 3 match no case and do nothing.
    switch (msg.what) {
    case 1:
      service.init();
      return;
    case 2:
      service.deinit();
      service.init();
      return;
    case 3:
      Logger.info("SipService stopping...");
      service.stopSelf();
    }
  }
}
