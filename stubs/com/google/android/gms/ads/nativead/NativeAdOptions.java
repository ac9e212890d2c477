/* Stand-in for the Google Mobile Ads SDK (not served here): options for native ad requests. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
	private NativeAdOptions() {}

	public static final class Builder {
		public Builder setVideoOptions(VideoOptions value) { return this; }
		public NativeAdOptions build() { return new NativeAdOptions(); }
	}
}
