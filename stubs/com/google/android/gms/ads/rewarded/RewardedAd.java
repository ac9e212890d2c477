/*
 * Stand-in for the Google Mobile Ads SDK (not served here): a sample rewarded ad. Showing it
 * reports shown, earned (unless a test makes the player skip it) and dismissed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * Nothing is displayed: load answers from MobileAds.fill read at call time, and show posts showed,
 * a fixed 10-coin reward unless watchedToEnd was false, then dismissed.
 */
public class RewardedAd {
	public static boolean watchedToEnd = true;
	private FullScreenContentCallback callback;

	private RewardedAd() {}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
		boolean filled = MobileAds.fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (filled) callback.onAdLoaded(new RewardedAd());
			else callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL));
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback value) { callback = value; }

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		boolean earned = watchedToEnd;
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); });
		if (earned) main.post(() -> listener.onUserEarnedReward(new RewardItem(10, "coins")));
		main.post(() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
	}

	public interface OnUserEarnedRewardListener {
		void onUserEarnedReward(RewardItem item);
	}

	public static final class RewardItem {
		final int amount;
		final String type;

		RewardItem(int amount, String type) {
			this.amount = amount;
			this.type = type;
		}
	}
}
