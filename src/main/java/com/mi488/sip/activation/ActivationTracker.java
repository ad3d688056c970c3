/*
 * Declares an empty public class with no members and no behaviour.
 */
package com.mi488.sip.activation;

public class ActivationTracker {
}
