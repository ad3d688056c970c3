/*
 * Any click calls SerialInput.submitActivation with the screen given at construction.
 */
package com.mi488.sip;

import android.view.View;

final class SerialSubmitClickListener implements View.OnClickListener {

	final SerialInput input;

	SerialSubmitClickListener(SerialInput input) {
		this.input = input;
	}

	@Override
	public final void onClick(View view) {
		SerialInput.submitActivation(input);
	}
}
