/* Stand-in for the Google Mobile Ads SDK (not served here): banner and native ad events. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdImpression() {}
	public void onAdFailedToLoad(LoadAdError error) {}
}
