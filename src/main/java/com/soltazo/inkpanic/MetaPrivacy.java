/*
 * Privacy settings for Meta Audience Network, served through mediation. Ads may be requested only
 * when the UMP consent state allows it, and Meta gets no data processing options (no Limited Data
 * Use) before MobileAds starts.
 */
package com.soltazo.inkpanic;

import android.app.Activity;

import com.facebook.ads.AdSettings;
import com.google.android.ump.ConsentInformation;

final class MetaPrivacy {
	private MetaPrivacy() {}

	static boolean eligible(Activity activity, ConsentInformation consent) {
		return consent.canRequestAds();
	}

	static void configure() {
		AdSettings.setDataProcessingOptions(new String[] {});
	}
}
