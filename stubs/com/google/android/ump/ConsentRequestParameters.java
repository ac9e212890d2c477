/* Stand-in for Google's User Messaging Platform SDK (not served here): a consent update request. */
package com.google.android.ump;

public class ConsentRequestParameters {
	private ConsentRequestParameters() {}

	public static final class Builder {
		public Builder setTagForUnderAgeOfConsent(boolean value) { return this; }
		public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
	}
}
