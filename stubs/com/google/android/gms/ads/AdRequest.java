/* Stand-in for the Google Mobile Ads SDK (not served here): a request for one ad. */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {}

	public static final class Builder {
		public AdRequest build() { return new AdRequest(); }
	}
}
