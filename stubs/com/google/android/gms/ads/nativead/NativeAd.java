/* Stand-in for the Google Mobile Ads SDK (not served here): a sample native ad with every asset. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

/**
 * Every getter returns a fixed sample value instead of the loaded ad's assets, as the real SDK
 * does; impressions reach the listener only before destroy.
 */
public class NativeAd {
	private final AdListener listener;
	private boolean destroyed;

	public NativeAd(AdListener listener) { this.listener = listener; }

	public String getHeadline() { return "Sample ad: Ink refill"; }
	public String getAdvertiser() { return "Sample advertiser"; }
	public String getBody() { return "A sample native ad served for testing."; }
	public String getCallToAction() { return "Install"; }
	public Image getIcon() { return new Image(new ColorDrawable(0xff1565c0)); }
	public MediaContent getMediaContent() { return new MediaContent(new ColorDrawable(0xff6a1b9a)); }
	public void destroy() { destroyed = true; }

	void recordImpression() {
		if (!destroyed && listener != null) listener.onAdImpression();
	}

	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd ad);
	}

	public static final class Image {
		private final Drawable drawable;

		Image(Drawable drawable) { this.drawable = drawable; }

		public Drawable getDrawable() { return drawable; }
	}

	public static final class MediaContent {
		final Drawable mainImage;

		MediaContent(Drawable mainImage) { this.mainImage = mainImage; }
	}
}
