/*
 * Stand-in for the Google Mobile Ads SDK (not served here): a banner that measures to its ad
 * size's height and, once a sample ad fills, shows as a solid block.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
	private AdSize size;
	private String adUnitId;
	private AdListener listener;
	private boolean destroyed;

	public AdView(Context context) { super(context); }

	public void setAdSize(AdSize value) { size = value; }
	public void setAdUnitId(String value) { adUnitId = value; }
	public void setAdListener(AdListener value) { listener = value; }

	public void loadAd(AdRequest request) {
		boolean filled = MobileAds.fill && size != null && adUnitId != null;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed || listener == null) return;
			if (!filled) {
				listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL));
				return;
			}
			setBackgroundColor(0xff2e7d32);
			listener.onAdLoaded();
			listener.onAdImpression();
		});
	}

	public void destroy() { destroyed = true; }

	@Override protected void onMeasure(int widthSpec, int heightSpec) {
		int height = size == null ? 0 : size.getHeightInPixels(getContext());
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), resolveSize(height, heightSpec));
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {}
}
