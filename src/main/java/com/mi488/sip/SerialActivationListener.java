/*
 * Turns an activation answer into a message code for the activation screen's handler, so that the
 * result is shown on the main thread.
 */
package com.mi488.sip;

import com.mi488.sip.activation.ActivationListener;

/**
 * Hands the activation server's answer to the activation screen's handler: 1 activated, 0 refused,
 * -1 not reached.
 */
final class SerialActivationListener implements ActivationListener {

	final SerialInput input;

	SerialActivationListener(SerialInput input) {
		this.input = input;
	}

	@Override
	public final void onActivationResult(boolean activated, boolean answered) {
		input.uiHandler.sendEmptyMessage(activated ? 1 : answered ? 0 : -1);
	}
}
