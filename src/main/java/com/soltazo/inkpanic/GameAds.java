/*
 * Shows ads around a game page hosted in a WebView: a banner on the menu screen, a native ad card
 * on the results screen, interstitials between runs and rewarded ads on request. The ads appear in
 * a LinearLayout slot docked below the page. The page drives everything through Bridge, whose
 * calls hop onto the UI thread to update the screen, locale and run counts, and each change ends
 * in refresh(). refresh() gates every load and show on eligible() and tears ads down when that
 * fails. Consent steps (age answer, UMP consent update, privacy menu) set approved and call
 * initialize(), which starts MobileAds once and then refreshes. A generation counter raised by
 * invalidate() makes late load callbacks from older requests drop their result.
 */
package com.soltazo.inkpanic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ad state is read and written on the UI thread, with two exceptions: bannerDockPx and the
 * preference read in Bridge.menuDockPixels are accessed directly from the JavaScript bridge
 * thread, which is why bannerDockPx is volatile.
 */
public final class GameAds {
	private static final String TAG = "InkPanicAds";
	private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
	private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
	private static final String REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";
	private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";
	// Loaded ads are dropped after 55 minutes.
	private static final long AD_TTL_MS = 55 * 60000L;
	private final boolean enabled = true;
	// Debug QA builds that only use Google's sample ad units.
	private final boolean sampleOnly = enabled && BuildConfig.DEBUG
		&& "com.soltazo.inkpanic.qa".endsWith(".qa")
		&& BANNER_ID.startsWith("ca-app-pub-3940256099942544/")
		&& INTERSTITIAL_ID.startsWith("ca-app-pub-3940256099942544/")
		&& REWARDED_ID.startsWith("ca-app-pub-3940256099942544/")
		&& NATIVE_ID.startsWith("ca-app-pub-3940256099942544/");
	/**
	 * Creation time on the elapsed-realtime clock; outside sampleOnly an interstitial needs 300000
	 * ms (five minutes) since this moment.
	 */
	private final long started = SystemClock.elapsedRealtime();
	private final Activity activity;
	private final WebView web;
	private final LinearLayout slot;
	private final SharedPreferences prefs;
	private final ConsentInformation consent;
	/**
	 * active follows onResume/onPause. initializing and initialized guard the single MobileAds
	 * start. approved means consent (or sampleOnly) allows requests. fullscreen is set while an
	 * interstitial or rewarded ad covers the screen, and updating while a consent or privacy form
	 * is pending.
	 */
	private boolean active;
	private boolean initializing;
	private boolean initialized;
	private boolean approved;
	private boolean fullscreen;
	private boolean disposed;
	private boolean updating;
	private AdView banner;
	/**
	 * Dock height in pixels of an anchored adaptive banner for the current orientation, reported
	 * to the page before any banner exists.
	 */
	private volatile int bannerDockPx;
	private InterstitialAd interstitial;
	private RewardedAd reward;
	private NativeAd nativeAd;
	private boolean interstitialLoading;
	private boolean rewardLoading;
	private boolean nativeLoading;
	private boolean nativeShownForResult;
	private NativeAdView nativeView;
	private String screen = "menu";
	private String locale = "en";
	/**
	 * Raised on every dock change so that an older setDock callback in revealDock can tell it has
	 * been superseded.
	 */
	private int dockRevision;
	/**
	 * Runs finished on the results screen since the last interstitial was shown; countDisplay
	 * resets it to zero.
	 */
	private int completions;
	/**
	 * Elapsed-realtime time of the last full-screen ad shown in this process; -1 means none yet,
	 * which skips the spacing check.
	 */
	private long lastFullscreen = -1L;
	/**
	 * Captured by each load request; invalidate raises it so that callbacks from earlier requests
	 * ignore their result.
	 */
	private int generation;
	private long rewardLoadedAt;
	private long interstitialLoadedAt;
	private long nativeLoadedAt;
	/**
	 * Set by the page per screen change; false stops native loads and the native card on the
	 * results screen.
	 */
	private boolean resultsMonetizable = true;
	/**
	 * Elapsed-realtime time the last native card was shown; -1 means never, so the first card is
	 * not delayed.
	 */
	private long lastNative = -1L;

	/**
	 * Width is converted from pixels to dp because the adaptive size call takes dp. For example,
	 * 1080 px at density 2.625 gives 411 dp.
	 */
	GameAds(Activity activity, WebView web, LinearLayout slot) {
		this.activity = activity;
		this.web = web;
		this.slot = slot;
		prefs = activity.getSharedPreferences("inkpanic.ads", Activity.MODE_PRIVATE);
		consent = UserMessagingPlatform.getConsentInformation(activity);
		DisplayMetrics m = activity.getResources().getDisplayMetrics();
		int width = (int) (m.widthPixels / m.density);
		AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
		bannerDockPx = size.getHeightInPixels(activity);
	}

	/**
	 * Scripts are dropped after destroy(); no result callback is needed.
	 */
	private void js(String script) {
		if (!disposed) web.evaluateJavascript(script, null);
	}

	/**
	 * In sampleOnly mode ads run unless qaAdsOff was stored. Otherwise ads run only after the
	 * player answered "adult", so a missing answer means no ads.
	 */
	private boolean audienceAllowed() {
		return sampleOnly
			? !prefs.getBoolean("qaAdsOff", false)
			: prefs.getBoolean("adult", false);
	}

	/**
	 * The single gate used by every load, show and dock reveal.
	 */
	private boolean eligible() {
		return !disposed && active && approved && initialized && !updating && !fullscreen
			&& audienceAllowed() && (sampleOnly || MetaPrivacy.eligible(activity, consent));
	}

	/**
	 * disposed is checked again when the task runs, because destroy() can happen between posting
	 * and running.
	 */
	private void ui(Runnable task) {
		activity.runOnUiThread(() -> {
			if (!disposed) task.run();
		});
	}

	/**
	 * The page's reward button is offered only on the "over" screen with an unexpired rewarded ad
	 * and full eligibility.
	 */
	private void reportReward() {
		js("window.InkPanicAdsUI?.rewardAvailable(" +
			(eligible() && screen.equals("over") && reward != null && !expired(rewardLoadedAt)) + ")");
	}

	/**
	 * Raising dockRevision here makes any pending revealDock callback treat itself as stale, so it
	 * cannot reopen an emptied slot.
	 */
	private void hideDockIfEmpty() {
		if (slot.getChildCount() != 0) return;
		dockRevision++;
		slot.setVisibility(View.GONE);
		js("window.InkPanicLayout?.setDock(0)");
	}

	/**
	 * The slot is measured at the WebView's exact width with a height capped at one third of the
	 * WebView. The page then gets a chance to reserve that space. For example, with a 1800 px tall
	 * WebView the cap is 600 px: a 250 px card is docked, while a 700 px one collapses the slot.
	 */
	private void revealDock(String expectedScreen) {
		if (disposed || !eligible() || !screen.equals(expectedScreen) || slot.getChildCount() == 0) return;
		int width = web.getWidth();
		if (width <= 0) return;
		// INVISIBLE keeps the slot in layout but hides it until the page confirms.
		slot.setVisibility(View.INVISIBLE);
		slot.measure(
			View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(web.getHeight(), View.MeasureSpec.AT_MOST)
		);
		int height = slot.getMeasuredHeight();
		if (height <= 0 || height > web.getHeight() / 3) {
			slot.setVisibility(View.GONE);
			return;
		}
		int revision = ++dockRevision;
		// The strict "===true" makes the callback receive the string "true" only when setDock
		// really returns true. A missing InkPanicLayout yields a different result, and the dock
		// stays closed.
		web.evaluateJavascript("window.InkPanicLayout?.setDock(" + height + ")===true", result -> {
			if (!disposed && revision == dockRevision && eligible() && screen.equals(expectedScreen)
				&& "true".equals(result)) {
				slot.setVisibility(View.VISIBLE);
				Log.i(TAG, "Ad dock visible " + expectedScreen + " px=" + height
					+ " webHeight=" + web.getHeight());
				return;
			}
			// Only the newest request may collapse the dock; an outdated callback leaves the newer
			// state untouched.
			if (revision == dockRevision) {
				slot.setVisibility(View.GONE);
				js("window.InkPanicLayout?.setDock(0)");
			}
		});
	}

	private void removeBanner() {
		if (banner != null) {
			slot.removeView(banner);
			banner.destroy();
			banner = null;
		}
		hideDockIfEmpty();
	}

	/**
	 * Clears approved along with all loaded and loading ads, so the caller must approve again
	 * before any ad returns. The loading flags are reset here, so stale callbacks skip resetting
	 * them.
	 */
	private void invalidate() {
		generation++;
		approved = false;
		interstitial = null;
		reward = null;
		interstitialLoading = false;
		rewardLoading = false;
		nativeLoading = false;
		clearNative(true);
		removeBanner();
		reportReward();
	}

	/**
	 * Uses elapsed realtime, so changes to the wall clock do not affect expiry.
	 */
	private boolean expired(long loadedAt) {
		return SystemClock.elapsedRealtime() - loadedAt >= AD_TTL_MS;
	}

	/**
	 * When ads are off, or already approved, or a form or full-screen ad is busy, refresh() alone
	 * reconciles (tearing down if ineligible). Otherwise sampleOnly approves itself, and normal
	 * builds run a consent round.
	 */
	void onResume() {
		active = true;
		if (!enabled || !audienceAllowed() || approved || updating || fullscreen) refresh();
		else if (sampleOnly) {
			approved = true;
			initialize();
		} else refreshConsent();
	}

	/**
	 * Banner and native views are dropped, but the loaded interstitial and rewarded ads are kept
	 * for later, still subject to expiry.
	 */
	void onPause() {
		active = false;
		clearNative(true);
		removeBanner();
		reportReward();
	}

	/**
	 * disposed is set first so that js() and ui() calls arriving afterwards do nothing.
	 */
	void destroy() {
		disposed = true;
		clearNative(true);
		removeBanner();
		interstitial = null;
		reward = null;
	}

	/**
	 * Runs only for players who answered "adult". Ads are invalidated before the update so nothing
	 * shows while consent is pending. Both the success and failure paths clear updating.
	 */
	private void refreshConsent() {
		if (!enabled || disposed || !active || updating) return;
		if (!prefs.getBoolean("adult", false)) return;
		invalidate();
		updating = true;
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
			.setTagForUnderAgeOfConsent(false).build();
		consent.requestConsentInfoUpdate(activity, params, () -> {
			if (disposed) return;
			UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
				updating = false;
				// The adult answer is read again because the player may have changed it while the
				// form was open.
				approved = error == null && prefs.getBoolean("adult", false)
					&& MetaPrivacy.eligible(activity, consent);
				if (error != null) Log.w(TAG, "Consent form unavailable: " + error.getErrorCode());
				if (approved) initialize();
				else invalidate();
			});
		}, error -> {
			updating = false;
			invalidate();
			Log.w(TAG, "Consent update unavailable: " + error.getErrorCode());
		});
	}

	/**
	 * Repeated calls after startup just refresh. initializing stops a second start while the first
	 * is still pending.
	 */
	private void initialize() {
		if (!enabled || !approved || disposed) return;
		if (initialized) {
			refresh();
			return;
		}
		if (initializing) return;
		initializing = true;
		// sampleOnly requests G-rated, child-directed ads; other builds cap content at T.
		RequestConfiguration.Builder configuration = new RequestConfiguration.Builder()
			.setMaxAdContentRating(sampleOnly
				? RequestConfiguration.MAX_AD_CONTENT_RATING_G
				: RequestConfiguration.MAX_AD_CONTENT_RATING_T);
		if (sampleOnly) {
			configuration.setTagForChildDirectedTreatment(
				RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
		}
		MetaPrivacy.configure();
		String testDevice = "";
		if (!testDevice.isEmpty())
			configuration.setTestDeviceIds(Collections.singletonList(testDevice));
		MobileAds.setRequestConfiguration(configuration.build());
		// The completion is routed through ui() so that state changes happen on the UI thread and
		// are dropped after destroy().
		MobileAds.initialize(activity, status -> ui(() -> {
			initializing = false;
			initialized = true;
			refresh();
			for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet())
				Log.i(TAG, "Adapter " + entry.getKey() + ": " + entry.getValue().getInitializationState());
			if (!testDevice.isEmpty()) {
				MobileAds.openAdInspector(activity, error ->
					Log.i(TAG, "QA inspector closed: " + error));
			}
		}));
	}

	/**
	 * On "menu" it shows the banner and loads interstitial, rewarded and native ads. On "over" it
	 * loads interstitial and rewarded ads, plus native when resultsMonetizable. On any other
	 * screen it removes the banner and starts no loads.
	 */
	private void refresh() {
		if (!eligible()) {
			clearNative(true);
			removeBanner();
			reportReward();
			return;
		}
		if (screen.equals("menu")) showBanner();
		else removeBanner();
		if (interstitial != null && expired(interstitialLoadedAt)) interstitial = null;
		if (reward != null && expired(rewardLoadedAt)) reward = null;
		// A native ad that is already on screen is kept even when expired; only an unattached one
		// is discarded.
		if (nativeAd != null && expired(nativeLoadedAt) && nativeView == null) clearNative(true);
		if (screen.equals("menu") || screen.equals("over")) {
			loadInterstitial();
			loadReward();
		}
		if (screen.equals("menu") || (screen.equals("over") && resultsMonetizable)) loadNative();
		reportReward();
	}

	/**
	 * Both gen and the banner == view check let a late load result from a replaced or invalidated
	 * banner remove itself instead of revealing the dock.
	 */
	private void showBanner() {
		if (banner != null) return;
		int gen = generation;
		AdView view = new AdView(activity);
		DisplayMetrics m = activity.getResources().getDisplayMetrics();
		int width = (int) (m.widthPixels / m.density);
		AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
		view.setAdSize(size);
		// Recomputed because the orientation may have changed since construction.
		bannerDockPx = size.getHeightInPixels(activity);
		slot.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setAdUnitId(BANNER_ID);
		view.setAdListener(new AdListener() {
			@Override public void onAdLoaded() {
				if (banner == view && gen == generation && eligible() && screen.equals("menu")) {
					revealDock("menu");
					Log.i(TAG, "Banner loaded");
				} else if (banner == view) removeBanner();
			}
			@Override public void onAdImpression() { Log.i(TAG, "Banner impression"); }
			@Override public void onAdFailedToLoad(LoadAdError error) {
				if (banner == view) removeBanner();
				Log.i(TAG, "Banner no fill/error " + error.getCode());
			}
		});
		banner = view;
		// The view is added before loading, but the dock only opens in onAdLoaded through
		// revealDock.
		slot.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Rounds dp to pixels, for example dp(12) at density 2.625 gives 31.5, which rounds to 32.
	 */
	private int dp(int value) { return Math.round(value * activity.getResources().getDisplayMetrics().density); }

	private boolean nativeEligible() {
		return eligible();
	}

	/**
	 * With destroyAd false only the view is removed and the loaded ad is kept.
	 */
	private void clearNative(boolean destroyAd) {
		if (nativeView != null) {
			slot.removeView(nativeView);
			nativeView.destroy();
			nativeView = null;
		}
		if (destroyAd && nativeAd != null) { nativeAd.destroy(); nativeAd = null; }
		hideDockIfEmpty();
	}

	/**
	 * Only one native request is in flight at a time, and nothing is requested while an ad is
	 * held. The ad callback is moved onto the UI thread, and ads from an older generation are
	 * destroyed on arrival.
	 */
	private void loadNative() {
		if (!nativeEligible() || nativeLoading || nativeAd != null) return;
		nativeLoading = true;
		int gen = generation;
		AdLoader loader = new AdLoader.Builder(activity, NATIVE_ID)
			.forNativeAd(ad -> activity.runOnUiThread(() -> {
				if (gen != generation || disposed) { ad.destroy(); return; }
				nativeLoading = false;
				// Eligibility may have changed during the load, so the ad is destroyed rather than
				// kept.
				if (!nativeEligible()) { ad.destroy(); return; }
				nativeAd = ad;
				nativeLoadedAt = SystemClock.elapsedRealtime();
				Log.i(TAG, "Native loaded");
			}))
			.withAdListener(new AdListener() {
				@Override public void onAdFailedToLoad(LoadAdError error) {
					if (gen == generation) { nativeLoading = false; Log.i(TAG, "Native no fill/error " + error.getCode()); }
				}
				@Override public void onAdImpression() { Log.i(TAG, "Native impression"); }
			})
			.withNativeAdOptions(new NativeAdOptions.Builder()
				.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
				.build())
			.build();
		loader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Text size is in sp, the default unit of setTextSize.
	 */
	private TextView text(String value, int size, int color) {
		TextView view = new TextView(activity);
		view.setText(value);
		view.setTextSize(size);
		view.setTextColor(color);
		return view;
	}

	/**
	 * Mirrors interstitialAllowed but counts the run that is about to be reported. For example,
	 * with three completions counted, 3 + 1 >= 4 means an interstitial will be due, so the native
	 * card is skipped on this results screen. The spacing is 480000 ms (eight minutes) on both the
	 * process clock and the persisted wall clock, and there is a cap of three per local day.
	 */
	private boolean fullscreenDueAfterCompletion() {
		long now = SystemClock.elapsedRealtime();
		long wall = System.currentTimeMillis();
		long lastWall = prefs.getLong("last_interstitial_wall", 0L);
		return interstitial != null && !expired(interstitialLoadedAt)
			&& (sampleOnly ? completions + 1 >= 1 : completions + 1 >= 4 && now - started >= 300000L)
			&& (lastFullscreen < 0 || now - lastFullscreen >= (sampleOnly ? 15000L : 480000L))
			&& (lastWall == 0 || wall - lastWall >= (sampleOnly ? 15000L : 480000L))
			&& (!day().equals(prefs.getString("day", "")) || prefs.getInt("count", 0) < 3);
	}

	/**
	 * The card needs the screen to be at least 660 by 320 dp and, outside sampleOnly, 120 s since
	 * the previous card. It is shown at most once per result, and never when an interstitial is
	 * about to be due.
	 */
	private void showNativeAtResults() {
		if (!nativeEligible() || !resultsMonetizable || nativeAd == null
			|| expired(nativeLoadedAt) || nativeShownForResult || fullscreenDueAfterCompletion()) return;
		Configuration configuration = activity.getResources().getConfiguration();
		if (configuration.screenHeightDp < 660 || configuration.screenWidthDp < 320) return;
		long now = SystemClock.elapsedRealtime();
		if (lastNative >= 0 && now - lastNative < (sampleOnly ? 15000L : 120000L)) return;
		// Each asset view is registered with the NativeAdView so the SDK can attach clicks and
		// impressions to it.
		NativeAd ad = nativeAd;
		NativeAdView view = new NativeAdView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(dp(12), dp(8), dp(12), dp(10));
		layout.setBackgroundColor(0xfff6f1e8);
		TextView badge = text(tr("Ad"), 12, 0xff514941);
		badge.setTypeface(null, android.graphics.Typeface.BOLD);
		layout.addView(badge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)));
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		MediaView media = new MediaView(activity);
		row.addView(media, new LinearLayout.LayoutParams(dp(120), dp(120)));
		LinearLayout copy = new LinearLayout(activity);
		copy.setOrientation(LinearLayout.VERTICAL);
		copy.setPadding(dp(12), 0, 0, 0);
		TextView headline = text(ad.getHeadline(), 15, 0xff211c1b);
		headline.setTypeface(null, android.graphics.Typeface.BOLD);
		headline.setMaxLines(2);
		headline.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout headingRow = new LinearLayout(activity);
		headingRow.setOrientation(LinearLayout.HORIZONTAL);
		if (ad.getIcon() != null) {
			ImageView icon = new ImageView(activity);
			icon.setImageDrawable(ad.getIcon().getDrawable());
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(32), dp(32));
			iconParams.setMarginEnd(dp(6));
			headingRow.addView(icon, iconParams);
			view.setIconView(icon);
		}
		// Zero width with weight 1 lets the headline fill whatever width the optional icon leaves.
		headingRow.addView(headline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		copy.addView(headingRow);
		view.setHeadlineView(headline);
		if (ad.getAdvertiser() != null) {
			TextView advertiser = text(ad.getAdvertiser(), 11, 0xff514941);
			copy.addView(advertiser);
			view.setAdvertiserView(advertiser);
		}
		if (ad.getBody() != null) {
			TextView body = text(ad.getBody(), 12, 0xff514941);
			body.setMaxLines(2);
			body.setEllipsize(TextUtils.TruncateAt.END);
			copy.addView(body);
			view.setBodyView(body);
		}
		if (ad.getCallToAction() != null) {
			Button button = new Button(activity);
			button.setText(ad.getCallToAction());
			button.setTextSize(12);
			button.setAllCaps(false);
			copy.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
			view.setCallToActionView(button);
		}
		row.addView(copy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(row);
		view.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		AdChoicesView choices = new AdChoicesView(activity);
		FrameLayout.LayoutParams choicesParams = new FrameLayout.LayoutParams(dp(26), dp(26), Gravity.TOP | Gravity.RIGHT);
		choicesParams.setMargins(0, dp(4), dp(4), 0);
		view.addView(choices, choicesParams);
		view.setAdChoicesView(choices);
		view.setMediaView(media);
		if (ad.getMediaContent() != null) media.setMediaContent(ad.getMediaContent());
		// Called after every asset view has been registered.
		view.setNativeAd(ad);
		nativeView = view;
		// This flag also makes nextRun skip the interstitial for the same result.
		nativeShownForResult = true;
		lastNative = now;
		slot.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		revealDock("over");
		Log.i(TAG, "Native results displayed");
	}

	/**
	 * A success from an older generation is dropped without touching the loading flag, which
	 * invalidate already reset.
	 */
	private void loadInterstitial() {
		if (!eligible() || interstitial != null || interstitialLoading) return;
		interstitialLoading = true;
		int gen = generation;
		InterstitialAd.load(activity, INTERSTITIAL_ID, new AdRequest.Builder().build(),
			new InterstitialAdLoadCallback() {
				@Override public void onAdLoaded(InterstitialAd ad) {
					if (gen != generation || disposed) return;
					interstitialLoading = false;
					interstitial = ad;
					interstitialLoadedAt = SystemClock.elapsedRealtime();
					Log.i(TAG, "Interstitial loaded");
				}
				@Override public void onAdFailedToLoad(LoadAdError error) {
					if (gen != generation) return;
					interstitialLoading = false;
					Log.i(TAG, "Interstitial no fill/error " + error.getCode());
				}
			});
	}

	/**
	 * Availability is reported to the page on both success and failure so the reward button stays
	 * in sync.
	 */
	private void loadReward() {
		if (!eligible() || reward != null || rewardLoading) return;
		rewardLoading = true;
		int gen = generation;
		RewardedAd.load(activity, REWARDED_ID, new AdRequest.Builder().build(),
			new RewardedAdLoadCallback() {
				@Override public void onAdLoaded(RewardedAd ad) {
					if (gen != generation || disposed) return;
					rewardLoading = false;
					reward = ad;
					rewardLoadedAt = SystemClock.elapsedRealtime();
					reportReward();
					Log.i(TAG, "Rewarded loaded");
				}
				@Override public void onAdFailedToLoad(LoadAdError error) {
					if (gen != generation) return;
					rewardLoading = false;
					reportReward();
					Log.i(TAG, "Rewarded no fill/error " + error.getCode());
				}
			});
	}

	/**
	 * Key made of year and day of year in the default time zone; a change of key resets the daily
	 * count.
	 */
	private String day() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Outside sampleOnly this needs four counted completions, five minutes since start, eight
	 * minutes since the last full-screen ad on both clocks, and fewer than three shows on the
	 * current day key. For example, a stored count of 3 for today blocks the show until the day
	 * key changes.
	 */
	private boolean interstitialAllowed() {
		long now = SystemClock.elapsedRealtime();
		long wall = System.currentTimeMillis();
		long lastWall = prefs.getLong("last_interstitial_wall", 0L);
		return eligible() && screen.equals("over")
			&& (sampleOnly ? completions >= 1 : completions >= 4 && now - started >= 300000L)
			&& (lastFullscreen < 0 || now - lastFullscreen >= (sampleOnly ? 15000L : 480000L))
			&& (lastWall == 0 || wall - lastWall >= (sampleOnly ? 15000L : 480000L))
			&& (!day().equals(prefs.getString("day", "")) || prefs.getInt("count", 0) < 3);
	}

	/**
	 * Called when the ad is actually showing, so a failed show is not counted. The count starts
	 * again from 0 when the stored day differs.
	 */
	private void countDisplay() {
		String today = day();
		int count = today.equals(prefs.getString("day", "")) ? prefs.getInt("count", 0) : 0;
		prefs.edit().putString("day", today).putInt("count", count + 1)
			.putLong("last_interstitial_wall", System.currentTimeMillis()).apply();
		completions = 0;
		lastFullscreen = SystemClock.elapsedRealtime();
	}

	/**
	 * The token is echoed so the page can match the reply to its request.
	 */
	private void continueRun(int token) {
		js("window.InkPanicAdsUI?.continueRun(" + token + ")");
	}

	/**
	 * Every path ends in continueRun for the token, either immediately or when the ad is dismissed
	 * or fails.
	 */
	private void nextRun(int token) {
		if (fullscreen) {
			continueRun(token);
			return;
		}
		if (nativeShownForResult || !interstitialAllowed() || interstitial == null
			|| expired(interstitialLoadedAt)) {
			continueRun(token);
			return;
		}
		InterstitialAd ad = interstitial;
		// The ad is cleared before showing so it is used once; the refresh() after it closes loads
		// the next one.
		interstitial = null;
		fullscreen = true;
		removeBanner();
		reportReward();
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override public void onAdShowedFullScreenContent() {
				countDisplay();
				Log.i(TAG, "Interstitial shown");
			}
			@Override public void onAdDismissedFullScreenContent() {
				Log.i(TAG, "Interstitial dismissed");
				fullscreen = false;
				continueRun(token);
				refresh();
			}
			@Override public void onAdFailedToShowFullScreenContent(AdError error) {
				fullscreen = false;
				continueRun(token);
				refresh();
			}
		});
		try {
			ad.show(activity);
		} catch (RuntimeException error) {
			fullscreen = false;
			continueRun(token);
			refresh();
		}
	}

	/**
	 * When no rewarded ad can be shown, the page is told at once that no reward was given.
	 */
	private void showReward(int token) {
		if (!eligible() || !screen.equals("over") || reward == null || expired(rewardLoadedAt)) {
			js("window.InkPanicAdsUI?.rewardFinished(" + token + ",false)");
			return;
		}
		RewardedAd ad = reward;
		reward = null;
		fullscreen = true;
		clearNative(true);
		removeBanner();
		reportReward();
		// The one-element arrays are mutable flags shared by the lambdas. finished stops dismissal
		// and failure from both reporting.
		boolean[] awarded = { false };
		boolean[] finished = { false };
		Runnable finish = () -> {
			if (finished[0]) return;
			finished[0] = true;
			fullscreen = false;
			// The reward is granted only if it was earned and consent and audience still allow ads
			// at the moment of closing.
			js("window.InkPanicAdsUI?.rewardFinished(" + token + "," +
				(awarded[0] && approved && audienceAllowed()) + ")");
			refresh();
		};
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override public void onAdShowedFullScreenContent() {
				lastFullscreen = SystemClock.elapsedRealtime();
				Log.i(TAG, "Rewarded shown");
			}
			@Override public void onAdDismissedFullScreenContent() {
				Log.i(TAG, "Rewarded dismissed");
				finish.run();
			}
			@Override public void onAdFailedToShowFullScreenContent(AdError error) { finish.run(); }
		});
		try {
			// Earning is counted at most once and ignored after finish has run.
			ad.show(activity, item -> {
				if (!finished[0] && !awarded[0]) {
					awarded[0] = true;
					Log.i(TAG, "Reward earned");
				}
			});
		} catch (RuntimeException error) {
			finish.run();
		}
	}

	/**
	 * Methods run on the JavaScript bridge thread, so every state change goes through ui().
	 * available and menuDockPixels read fields directly.
	 */
	public final class Bridge {
		@JavascriptInterface public boolean available() { return enabled; }
		@JavascriptInterface public int menuDockPixels() {
			// Lets the page reserve banner space in advance; returns 0 when the audience check
			// fails.
			return enabled && audienceAllowed() ? bannerDockPx : 0;
		}
		/**
		 * Locale and the monetizable flag are stored even for an unknown screen name, but the
		 * screen itself is then left unchanged. newResult is true only on entering "over"
		 * from a screen other than "over" or "leaderboard", so returning from the leaderboard does
		 * not count as a new result.
		 */
		@JavascriptInterface public void screen(String value, String currentLocale, boolean monetizableResults) {
			ui(() -> {
				locale = currentLocale;
				resultsMonetizable = monetizableResults;
				if (value.equals("menu") || value.equals("over") || value.equals("settings")
					|| value.equals("playing") || value.equals("paused") || value.equals("upgrade")
					|| value.equals("help") || value.equals("leaderboard")
					|| value.equals("dying")) {
					boolean newResult = !screen.equals("over") && !screen.equals("leaderboard")
						&& value.equals("over");
					// Leaving the results screen removes the card. Going to the leaderboard keeps
					// nativeShownForResult, so the return trip shows no second card.
					if (!value.equals("over")) {
						if (nativeView != null) clearNative(true);
						if (!value.equals("leaderboard")) nativeShownForResult = false;
					}
					screen = value;
					refresh();
					maybeAskAge();
					if (newResult) showNativeAtResults();
				}
			});
		}
		/**
		 * Counted only on the results screen. The persistent ageRuns total decides when
		 * maybeAskAge asks.
		 */
		@JavascriptInterface public void complete() {
			ui(() -> {
				if (!screen.equals("over")) return;
				completions++;
				prefs.edit().putInt("ageRuns", prefs.getInt("ageRuns", 0) + 1).apply();
			});
		}
		@JavascriptInterface public void next(int token) { ui(() -> nextRun(token)); }
		@JavascriptInterface public void reward(int token) { ui(() -> showReward(token)); }
		/**
		 * Accepted only on the menu or settings screens and never in sampleOnly. Ads are
		 * invalidated before anything else. "later" only sets the deferral flag. Any answer other
		 * than "adult" or "minor" stores nothing. "minor" stores adult=false, which
		 * audienceAllowed treats as no ads.
		 */
		@JavascriptInterface public void ageAnswer(String answer) {
			ui(() -> {
				if (sampleOnly || fullscreen || updating || !active
					|| (!screen.equals("menu") && !screen.equals("settings"))) return;
				invalidate();
				if ("later".equals(answer)) {
					prefs.edit().putBoolean("ageDeferred", true).apply();
					return;
				}
				if (!"adult".equals(answer) && !"minor".equals(answer)) return;
				prefs.edit().putBoolean("adult", "adult".equals(answer)).remove("ageDeferred").apply();
				if ("adult".equals(answer)) refreshConsent();
			});
		}
		@JavascriptInterface public void privacy(String currentLocale) {
			ui(() -> {
				locale = currentLocale;
				GameAds.this.privacy();
			});
		}
	}

	/**
	 * The locale file is read on every call. The locale must be 2 to 10 letters or hyphens, else
	 * "en" is used, which keeps the path inside www/locales. Any failure, or a missing key,
	 * returns the key itself.
	 */
	private String tr(String key) {
		try {
			String code = locale.matches("[A-Za-z-]{2,10}") ? locale : "en";
			InputStream input = activity.getAssets().open("www/locales/" + code + ".json");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = input.read(buffer)) != -1;) output.write(buffer, 0, count);
			input.close();
			return new JSONObject(output.toString("UTF-8")).optString(key, key);
		} catch (Exception ignored) { return key; }
	}

	/**
	 * The age card appears on the menu after three counted runs, unless the player has answered or
	 * deferred.
	 */
	private void maybeAskAge() {
		if (!enabled || sampleOnly || !active || updating || fullscreen) return;
		if (!screen.equals("menu") || prefs.contains("adult") || prefs.getBoolean("ageDeferred", false)) return;
		if (prefs.getInt("ageRuns", 0) < 3) return;
		js("window.showInkAgeCard?.()");
	}

	/**
	 * sampleOnly toggles qaAdsOff. Players who answered adult can open the UMP privacy options or
	 * turn ads off. Everyone else sees the age card.
	 */
	private void privacy() {
		if (!enabled || fullscreen || updating || !active) return;
		if (sampleOnly) {
			new AlertDialog.Builder(activity)
				.setTitle(tr("Advertising privacy"))
				.setItems(new String[] { tr("Enable test ads"), tr("Disable advertising"), tr("Keep current settings") }, (dialog, option) -> {
					if (option == 0) {
						prefs.edit().putBoolean("qaAdsOff", false).apply();
						approved = true;
						initialize();
					} else if (option == 1) {
						prefs.edit().putBoolean("qaAdsOff", true).apply();
						invalidate();
					}
				}).show();
			return;
		}
		if (prefs.getBoolean("adult", false)) {
			new AlertDialog.Builder(activity)
				.setTitle(tr("Advertising privacy"))
				.setItems(new String[] { tr("Google privacy options"), tr("Disable advertising"), tr("Keep current settings") }, (dialog, option) -> {
					if (option == 1) {
						prefs.edit().putBoolean("adult", false).apply();
						invalidate();
					} else if (option == 0) {
						// Ads are invalidated and updating is set so nothing shows while the form
						// is open; a successful close runs the consent update again.
						invalidate();
						updating = true;
						UserMessagingPlatform.showPrivacyOptionsForm(activity, error -> {
							updating = false;
							if (error == null) refreshConsent(); else invalidate();
						});
					}
				}).show();
		} else {
			js("window.showInkAgeCard?.()");
		}
	}
}
