/*
 * Stand-in for the Google Mobile Ads SDK (not served here): settings applied to every request.
 * The sample ads suit every rating, so the values are only carried.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static final String MAX_AD_CONTENT_RATING_G = "G";
	public static final String MAX_AD_CONTENT_RATING_T = "T";
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

	private RequestConfiguration() {}

	public static final class Builder {
		public Builder setMaxAdContentRating(String value) { return this; }
		public Builder setTagForChildDirectedTreatment(int value) { return this; }
		public Builder setTestDeviceIds(List<String> value) { return this; }
		public RequestConfiguration build() { return new RequestConfiguration(); }
	}
}
