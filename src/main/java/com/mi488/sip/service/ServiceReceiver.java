/*
 * BroadcastReceiver that acts only on the SERVICE_DEINIT action, asking the SipService to stop
 * after the delay carried in the intent's "delay" extra.
 */
package com.mi488.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceReceiver extends BroadcastReceiver
{
  final SipService service;

  ServiceReceiver(SipService service)
  {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if ("com.mi488.sip.service.SERVICE_DEINIT".equals(intent.getAction())) {
      // A missing extra gives a delay of 0.
      int delay = intent.getIntExtra("delay", 0);
      service.stopAfter(delay);
    }
  }
}
