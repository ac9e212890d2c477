/*
 * Stand-in for Google's User Messaging Platform SDK (not served here). The consent and privacy
 * options forms close on the main looper with no error, as if the player agreed, unless a test
 * makes them fail.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
	public static boolean formFails;

	private UserMessagingPlatform() {}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation();
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		dismiss(listener);
	}

	public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
		dismiss(listener);
	}

	private static void dismiss(OnConsentFormDismissedListener listener) {
		FormError error = formFails ? new FormError(1) : null;
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
	}

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}
}
