/*
 * Runnable that, when run, sends a broadcast Intent carrying only the stored action string,
 * through the SipService it holds.
 */
package com.mi488.sip.service;

import android.content.Intent;

final class ActionBroadcaster implements Runnable
{
  final SipService service;
  final String action;

  ActionBroadcaster(SipService service, String action)
  {
    this.service = service;
    this.action = action;
  }

  @Override
  public final void run() {
    Intent intent = new Intent(action);
    service.sendBroadcast(intent);
  }
}
