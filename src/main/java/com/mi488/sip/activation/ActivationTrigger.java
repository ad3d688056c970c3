/*
 * Names what started an activation request; the constant's name is sent as the trigger field.
 */
package com.mi488.sip.activation;

public enum ActivationTrigger {
	ON_APP_START,
	ACTIVATION_PAGE
}
