/* Stand-in for the Google Mobile Ads SDK (not served here): how far one adapter has started. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
	public enum State { NOT_READY, READY }

	private final State state;

	public AdapterStatus(State state) { this.state = state; }

	public State getInitializationState() { return state; }
}
