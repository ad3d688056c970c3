/*
 * Receives the result of an activation request, on that request's own thread.
 */
package com.mi488.sip.activation;

public interface ActivationListener {

	// answered is false when the activation server could not be reached.
	void onActivationResult(boolean activated, boolean answered);
}
