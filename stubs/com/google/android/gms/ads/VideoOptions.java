/* Stand-in for the Google Mobile Ads SDK (not served here): how native video plays; sample ads have none. */
package com.google.android.gms.ads;

public class VideoOptions {
	private VideoOptions() {}

	public static final class Builder {
		public Builder setStartMuted(boolean value) { return this; }
		public VideoOptions build() { return new VideoOptions(); }
	}
}
