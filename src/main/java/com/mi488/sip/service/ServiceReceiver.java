package com.mi488.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceReceiver extends BroadcastReceiver
{
  final SipService service;

  private ServiceReceiver(SipService sipservice)
  {
    service = sipservice;
  }

  /**
   * The byte argument is never read, and this constructor only forwards.
   */
  ServiceReceiver(SipService sipservice, byte ignored)
  {
    this(sipservice);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if ("com.mi488.sip.service.SERVICE_DEINIT".equals(intent.getAction())) {
      // A missing delay extra counts as 0.
      int i = intent.getIntExtra("delay", 0);
      SipService.access$2100(service, i);
    }
  }
}
