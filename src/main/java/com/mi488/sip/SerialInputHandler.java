/*
 * Runs on the main looper, so it may touch the activation screen's views even though its messages
 * come from the activation request's thread.
 */
package com.mi488.sip;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the activation server's answer on the activation screen.
 */
final class SerialInputHandler extends Handler {

	final SerialInput input;

	SerialInputHandler(SerialInput input) {
		super(Looper.getMainLooper());
		this.input = input;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Success opens Main and closes the screen, skipping the failure path below.
		if (msg.what == 1) {
			input.startActivity(new Intent(input, Main.class));
			input.finish();
			return;
		}
		// Only a refusal counts as a try; an unreached server (-1) re-enables the button without
		// counting one.
		if (msg.what == 0) {
			SerialInput.incrementActivationTryCount();
		}
		input.submitButton.setEnabled(true);
		input.submitButton.setText(R.string.serial_input_button);
		Toast.makeText(input, R.string.toast_activation_failed, Toast.LENGTH_SHORT).show();
	}
}
