/*
 * Stand-in for the Google Mobile Ads SDK (not served here): an anchored adaptive banner is the
 * given width and a fifteenth of the screen's current height, kept between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		int screenHeight = context.getResources().getConfiguration().screenHeightDp;
		return new AdSize(width, Math.max(50, Math.min(90, screenHeight / 15)));
	}

	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
