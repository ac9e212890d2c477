/*
 * Stand-in for Google's User Messaging Platform SDK (not served here). A consent update succeeds,
 * on the main looper, and then ads may be requested; a test can make updates fail instead.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	public static boolean updateFails;
	private boolean canRequestAds;

	ConsentInformation() {}

	public boolean canRequestAds() { return canRequestAds; }

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
		OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		boolean fails = updateFails;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fails) {
				failure.onConsentInfoUpdateFailure(new FormError(2));
				return;
			}
			canRequestAds = true;
			success.onConsentInfoUpdateSuccess();
		});
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}
}
