/*
 * Stand-in for the Google Mobile Ads SDK (not served here). It serves sample ads: every load
 * fills, with its callback posted on the main looper, unless a test turns fill off, and then every
 * load reports no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
	public static boolean fill = true;

	private MobileAds() {}

	public static void setRequestConfiguration(RequestConfiguration configuration) {}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		Map<String, AdapterStatus> adapters = Collections.singletonMap(MobileAds.class.getName(),
			new AdapterStatus(AdapterStatus.State.READY));
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> adapters));
	}

	public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(null));
	}

	public interface InitializationStatus {
		Map<String, AdapterStatus> getAdapterStatusMap();
	}

	public interface OnInitializationCompleteListener {
		void onInitializationComplete(InitializationStatus status);
	}

	public interface OnAdInspectorClosedListener {
		void onAdInspectorClosed(AdError error);
	}
}
