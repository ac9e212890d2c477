/*
 * The jobs and their rules in the QA build (BuildConfig.DEBUG true), played through Player.
 */
package com.soltazo.inkpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each test builds its own Player, whose constructor clears Page.scripts, so only the static
 * switches below carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
	/**
	 * Restores the switches that tests flip, so the next test again gets fills, fully watched
	 * rewards and a page that reserves the dock.
	 */
	@After public void reset() {
		MobileAds.fill = true;
		RewardedAd.watchedToEnd = true;
		Page.dockAnswer = "true";
	}

	/** Plays one run from "playing" to the next-run request and returns all that it reported. */
	static String run(Player player, int token, String over) {
		// The over argument goes to Player's default case. "over en false" gives a non-monetizable
		// result, and a bare "over" gives a monetizable one in English.
		return player.run("playing") + player.run(over) + player.run("complete") + player.run("next " + token);
	}

	/**
	 * An empty command only lets the looper run. Because the first report starts from zero, it
	 * still holds everything the start logged and sent to the page.
	 */
	@Test public void startLoadsThePageWithTheBridgeAndDocksTheMenuBanner() {
		Player player = new Player();
		assertEquals("file:///android_asset/www/index.html", shadowOf(player.web).getLastLoadedUrl());
		assertTrue(player.web.getSettings().getJavaScriptEnabled());
		assertTrue(player.bridge.available());
		assertTrue(player.run("").contains("slot: visible AdView\n"));
	}

	@Test public void menuBannerDocksAndLeavesWithTheMenu() {
		Player player = new Player();
		assertTrue(player.bridge.menuDockPixels() > 0);
		String menu = player.run("menu");
		assertTrue(menu, menu.contains("log: Banner loaded"));
		// The dock request carries the slot's measured height in pixels. Page answers "true" by
		// default, so the script must compare that answer with true.
		assertTrue(menu, menu.contains("page: window.InkPanicLayout?.setDock(" + player.slot.getMeasuredHeight() + ")===true"));
		assertTrue(menu, menu.contains("slot: visible AdView\n"));
		String playing = player.run("playing");
		assertTrue(playing, playing.contains("page: window.InkPanicLayout?.setDock(0)"));
		assertTrue(playing, playing.contains("slot: gone\n"));
	}

	/**
	 * When the page declines the space, the test expects the slot to keep its AdView but stay
	 * gone, and the dock to be set back to 0.
	 */
	@Test public void dockStaysClosedWhenThePageDoesNotReserveIt() {
		Page.dockAnswer = "false";
		String menu = new Player().run("menu");
		assertTrue(menu, menu.contains("page: window.InkPanicLayout?.setDock(0)"));
		assertTrue(menu, menu.contains("slot: gone AdView\n"));
	}

	/** Plays a first run, whose results get the interstitial, so none is due for fifteen seconds. */
	static Player afterInterstitial() {
		Player player = new Player();
		player.run("menu");
		assertTrue(run(player, 0, "over en false").contains("log: Interstitial shown"));
		return player;
	}

	/**
	 * The first results get the interstitial and no card. The second results come 10 s later,
	 * inside the 15 s spacing, and get the card. By the next-run request 16 s have passed, so only
	 * the card explains why no interstitial shows there.
	 */
	@Test public void nativeCardOnResultsSkipsThatResultsInterstitial() {
		Player player = new Player();
		player.run("menu");
		String first = run(player, 1, "over");
		assertFalse(first, first.contains("Native results displayed"));
		assertTrue(first, first.contains("log: Interstitial shown\nlog: Interstitial dismissed\n"));
		assertTrue(first, first.contains("page: window.InkPanicAdsUI?.continueRun(1)"));
		player.run("wait 10");
		String second = player.run("playing") + player.run("over");
		assertTrue(second, second.contains("log: Native results displayed"));
		assertTrue(second, second.contains("slot: visible NativeAdView\n"));
		player.run("wait 6");
		String next = player.run("complete") + player.run("next 2");
		assertFalse(next, next.contains("Interstitial shown"));
		assertTrue(next, next.contains("page: window.InkPanicAdsUI?.continueRun(2)"));
	}

	/**
	 * A result counts only when it is new and monetizable. After a non-monetizable run, menu then
	 * over gives a card, but leaderboard then over returns to the same results and is expected to
	 * give none.
	 */
	@Test public void nativeCardNeedsAMonetizableNewResult() {
		Player player = afterInterstitial();
		assertFalse(run(player, 1, "over en false").contains("Native results displayed"));
		player.run("menu");
		assertTrue(player.run("over").contains("Native results displayed"));
		player.run("leaderboard");
		String back = player.run("over");
		assertFalse(back, back.contains("Native results displayed"));
		assertTrue(back, back.contains("slot: gone\n"));
	}

	/**
	 * This screen is 600 dp tall, which the test expects to be too short for a native card on
	 * results.
	 */
	@Config(qualifiers = "w320dp-h600dp")
	@Test public void nativeCardNeedsATallEnoughScreen() {
		Player player = afterInterstitial();
		player.run("playing");
		assertFalse(player.run("over").contains("Native results displayed"));
	}

	/**
	 * The page is forced to 450 px, so a third of it is 150 px. The card is expected to be taller
	 * than that, which leaves the NativeAdView in the slot but keeps the slot gone and the dock
	 * unreserved.
	 */
	@Test public void cardTallerThanAThirdOfThePageCollapsesTheSlot() {
		Player player = new Player();
		player.run("menu");
		player.web.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 450));
		run(player, 0, "over en false");
		player.run("playing");
		player.run("wait 1");
		String over = player.run("over");
		assertTrue(over, over.contains("log: Native results displayed"));
		assertFalse(over, over.contains("===true"));
		assertTrue(over, over.contains("slot: gone NativeAdView\n"));
	}

	/**
	 * Run 2 comes at once after run 1's interstitial, so it gets none but must still be sent
	 * continueRun(2). After a 15 s wait, run 3 gets an interstitial again.
	 */
	@Test public void qaInterstitialsKeepFifteenSecondsApart() {
		Player player = new Player();
		player.run("menu");
		assertTrue(run(player, 1, "over en false").contains("log: Interstitial shown"));
		String soon = run(player, 2, "over en false");
		assertFalse(soon, soon.contains("Interstitial shown"));
		assertTrue(soon, soon.contains("page: window.InkPanicAdsUI?.continueRun(2)"));
		player.run("wait 15");
		String later = run(player, 3, "over en false");
		assertTrue(later, later.contains("log: Interstitial shown"));
	}

	/**
	 * No reward is offered on the menu, and a reward request there reports false with its token.
	 * Once results offer one, watching it to the end reports true with the token it was given.
	 */
	@Test public void rewardedAdIsOfferedOnResultsAndReportsTheReward() {
		Player player = new Player();
		String menu = player.run("menu");
		assertFalse(menu, menu.contains("rewardAvailable(true)"));
		assertTrue(player.run("reward 1").contains("page: window.InkPanicAdsUI?.rewardFinished(1,false)"));
		assertTrue(player.run("over").contains("page: window.InkPanicAdsUI?.rewardAvailable(true)"));
		String reward = player.run("reward 2");
		assertTrue(reward, reward.contains("log: Rewarded shown\nlog: Reward earned\nlog: Rewarded dismissed\n"));
		assertTrue(reward, reward.contains("page: window.InkPanicAdsUI?.rewardFinished(2,true)"));
	}

	/**
	 * With fill off, the reward is never offered and the request reports false. With fill back on
	 * but the ad not watched to the end, it shows yet still reports false; the menu and over
	 * commands first let a new rewarded ad load.
	 */
	@Test public void rewardIsNotGrantedWhenNotLoadedOrNotEarned() {
		MobileAds.fill = false;
		Player player = new Player();
		String none = player.run("menu") + player.run("over") + player.run("reward 1");
		assertTrue(none, none.contains("log: Rewarded no fill/error"));
		assertFalse(none, none.contains("rewardAvailable(true)"));
		assertTrue(none, none.contains("rewardFinished(1,false)"));
		assertFalse(none, none.contains("slot: visible"));
		MobileAds.fill = true;
		RewardedAd.watchedToEnd = false;
		player.run("menu");
		player.run("over");
		String unearned = player.run("reward 2");
		assertTrue(unearned, unearned.contains("log: Rewarded shown"));
		assertTrue(unearned, unearned.contains("rewardFinished(2,false)"));
	}

	/**
	 * Three runs are the point where the release build asks the age (see ReleaseBuildTest). The QA
	 * build must not ask even then.
	 */
	@Test public void qaBuildNeverAsksTheAge() {
		Player player = new Player();
		for (int token = 1; token <= 3; token++) run(player, token, "over");
		assertFalse(player.run("menu").contains("showInkAgeCard"));
	}

	/**
	 * Item 1, "Disable advertising", is expected to stop all loads, hide the slot and make
	 * menuDockPixels 0. Item 0, "Enable test ads", brings the banner back at once.
	 */
	@Test public void qaPrivacyMenuTurnsTestAdsOffAndOn() {
		Player player = new Player();
		player.run("menu");
		assertTrue(player.run("privacy en").contains(
			"dialog: Advertising privacy | Enable test ads | Disable advertising | Keep current settings\n"));
		String off = player.run("pick 1") + player.run("playing") + player.run("menu");
		assertTrue(off, off.contains("slot: gone\n"));
		assertFalse(off, off.contains("loaded"));
		assertEquals(0, player.bridge.menuDockPixels());
		player.run("privacy en");
		String on = player.run("pick 0");
		assertTrue(on, on.contains("log: Banner loaded"));
		assertTrue(on, on.contains("slot: visible AdView\n"));
	}

	/**
	 * Spanish has its own texts, and French falls back to English. A path-like locale such as
	 * "../es" must not reach the Spanish texts.
	 */
	@Test public void textsFallBackToTheKeyOrEnglish() {
		Player player = new Player();
		assertTrue(player.run("privacy es").contains("dialog: Privacidad de la publicidad | Activar anuncios de prueba"));
		assertTrue(player.run("privacy fr").contains("dialog: Advertising privacy | Enable test ads"));
		assertTrue(player.run("privacy ../es").contains("dialog: Advertising privacy | Enable test ads"));
	}

	/**
	 * Pausing hides the slot, and resuming loads only a new banner, because interstitial and
	 * rewarded ads are kept. The bridge call after "playing" does not idle the looper, so the menu
	 * banner's load is still queued when destroy runs. That queued load must then report nothing
	 * and dock nothing.
	 */
	@Test public void pauseDropsViewsKeepsFullScreenAdsAndDestroyEndsAll() {
		Player player = new Player();
		player.run("menu");
		String pause = player.run("pause");
		assertTrue(pause, pause.contains("slot: gone\n"));
		String resume = player.run("resume");
		assertTrue(resume, resume.contains("log: Banner loaded"));
		assertFalse(resume, resume.contains("Interstitial loaded"));
		assertFalse(resume, resume.contains("Rewarded loaded"));
		player.run("playing");
		player.bridge.screen("menu", "en", true);
		String destroy = player.run("destroy");
		assertFalse(destroy, destroy.contains("loaded"));
		assertFalse(destroy, destroy.contains("===true"));
		assertTrue(destroy, destroy.contains("slot: gone\n"));
	}
}
