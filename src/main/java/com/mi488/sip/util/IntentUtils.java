/*
 * Copies one intent's data URI and, when present, its extras onto another; a null URI still
 * replaces the target's data.
 */
package com.mi488.sip.util;

import android.content.Intent;

public final class IntentUtils {

	// Puts the data URI and the extras of one intent on another.
	public static void forwardIntentData(Intent from, Intent to) {
		to.setData(from.getData());
		if (from.getExtras() != null) {
			to.putExtras(from.getExtras());
		}
	}
}
