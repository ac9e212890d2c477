/* Stand-in for the Google Mobile Ads SDK (not served here): loads one sample native ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
	private final Builder builder;

	private AdLoader(Builder builder) { this.builder = builder; }

	public void loadAd(AdRequest request) {
		boolean filled = MobileAds.fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (filled && builder.onLoaded != null) builder.onLoaded.onNativeAdLoaded(new NativeAd(builder.listener));
			else if (!filled && builder.listener != null)
				builder.listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL));
		});
	}

	public static final class Builder {
		private NativeAd.OnNativeAdLoadedListener onLoaded;
		private AdListener listener;

		public Builder(Context context, String adUnitId) {}

		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener value) { onLoaded = value; return this; }
		public Builder withAdListener(AdListener value) { listener = value; return this; }
		/**
		 * The options are ignored in this stub, unlike the SDK, where they shape the native ad
		 * request.
		 */
		public Builder withNativeAdOptions(NativeAdOptions value) { return this; }
		public AdLoader build() { return new AdLoader(this); }
	}
}
