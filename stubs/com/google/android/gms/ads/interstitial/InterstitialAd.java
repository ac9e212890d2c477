/*
 * Stand-in for the Google Mobile Ads SDK (not served here): a sample interstitial. Showing it
 * reports shown and then dismissed, as if the player closed it at once; a second show fails.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
	private FullScreenContentCallback callback;
	private boolean used;

	private InterstitialAd() {}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		boolean filled = MobileAds.fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (filled) callback.onAdLoaded(new InterstitialAd());
			else callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL));
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback value) { callback = value; }

	public void show(Activity activity) {
		Handler main = new Handler(Looper.getMainLooper());
		if (used) {
			main.post(() -> { if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(4)); });
			return;
		}
		used = true;
		main.post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); });
		main.post(() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
	}
}
