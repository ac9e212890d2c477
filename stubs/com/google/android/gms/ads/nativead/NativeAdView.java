/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the frame that holds a native ad's
 * asset views. Setting the ad records its impression on the main looper.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private NativeAd ad;

	public NativeAdView(Context context) { super(context); }

	public void setIconView(View view) {}
	public void setHeadlineView(View view) {}
	public void setAdvertiserView(View view) {}
	public void setBodyView(View view) {}
	public void setCallToActionView(View view) {}
	public void setAdChoicesView(AdChoicesView view) {}
	public void setMediaView(MediaView view) {}

	public void setNativeAd(NativeAd value) {
		ad = value;
		new Handler(Looper.getMainLooper()).post(() -> { if (ad == value) value.recordImpression(); });
	}

	public void destroy() { ad = null; }
}
