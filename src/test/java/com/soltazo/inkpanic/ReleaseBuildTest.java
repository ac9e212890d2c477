/*
 * The release build's jobs and rules (BuildConfig.DEBUG false; surefire runs this class in its own
 * fork with -Dinkpanic.release=true), played through Player.
 */
package com.soltazo.inkpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReleaseBuildTest {
	/**
	 * These static failure switches would otherwise leave consent updates or forms failing for
	 * later tests.
	 */
	@After public void reset() {
		ConsentInformation.updateFails = false;
		UserMessagingPlatform.formFails = false;
	}

	/** Starts a player who answered "adult" in an earlier session. */
	static Player adult() {
		// The answer is written before Player builds the activity, so the app reads an adult from
		// its start. commit() stores it at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("inkpanic.ads", 0).edit()
			.putBoolean("adult", true).commit();
		return new Player();
	}

	/** Plays runs with non-monetizable results, so no native card takes an interstitial's place. */
	static String runs(Player player, int first, int last) {
		StringBuilder out = new StringBuilder();
		for (int token = first; token <= last; token++) out.append(GameAdsTest.run(player, token, "over en false"));
		return out.toString();
	}

	/**
	 * After runs 1 and 2 the menu shows no card, and after run 3 it does. "maybe" isn't a known
	 * answer, so the card comes back. "later" keeps ads off and hides the card from settings and
	 * menu, but the privacy command then shows the age card instead of a dialog.
	 */
	@Test public void ageCardAfterThreeRunsOnlyAdultStartsAds() {
		Player player = new Player();
		assertFalse((runs(player, 1, 2) + player.run("menu")).contains("showInkAgeCard"));
		runs(player, 3, 3);
		assertTrue(player.run("menu").contains("page: window.showInkAgeCard?.()"));
		player.run("age maybe");
		assertTrue((player.run("settings") + player.run("menu")).contains("showInkAgeCard"));
		player.run("age later");
		String later = player.run("settings") + player.run("menu");
		assertFalse(later, later.contains("showInkAgeCard"));
		assertFalse(later, later.contains("loaded"));
		assertEquals(0, player.bridge.menuDockPixels());
		String privacy = player.run("privacy en");
		assertTrue(privacy, privacy.contains("page: window.showInkAgeCard?.()"));
		assertFalse(privacy, privacy.contains("dialog:"));
	}

	/**
	 * The adult answer is expected to start the SDK, logging its adapter as READY, and then load
	 * the banner. Resuming reloads the banner without starting the SDK again, so no Adapter line
	 * appears.
	 */
	@Test public void adultAnswerRunsTheConsentRoundAndStartsAds() {
		Player player = new Player();
		player.run("menu");
		String adult = player.run("age adult");
		assertTrue(adult, adult.contains("log: Adapter com.google.android.gms.ads.MobileAds: READY"));
		assertTrue(adult, adult.contains("log: Banner loaded"));
		assertTrue(adult, adult.contains("slot: visible AdView\n"));
		player.run("pause");
		String resume = player.run("resume");
		assertTrue(resume, resume.contains("log: Banner loaded"));
		assertFalse(resume, resume.contains("Adapter"));
	}

	/**
	 * A failed consent update keeps ads off for a returning adult. A failed consent form after a
	 * new adult answer also leaves the slot gone with nothing loaded.
	 */
	@Test public void consentFailuresClearAds() {
		ConsentInformation.updateFails = true;
		Player player = adult();
		String update = player.run("menu");
		assertTrue(update, update.contains("log: Consent update unavailable"));
		assertFalse(update, update.contains("loaded"));
		ConsentInformation.updateFails = false;
		UserMessagingPlatform.formFails = true;
		String form = player.run("age adult");
		assertTrue(form, form.contains("log: Consent form unavailable"));
		assertFalse(form, form.contains("loaded"));
		assertTrue(form, form.contains("slot: gone\n"));
	}

	/**
	 * Item 0 opens Google's privacy options and afterwards brings the banner back. Item 1 turns
	 * ads off, and the next privacy command asks the age again.
	 */
	@Test public void adultPrivacyMenuOffersGoogleOptionsOrNoAds() {
		Player player = adult();
		player.run("menu");
		assertTrue(player.run("privacy es").contains("dialog: Privacidad de la publicidad"
			+ " | Opciones de privacidad de Google | Desactivar la publicidad | Mantener la configuración actual\n"));
		String options = player.run("pick 0");
		assertTrue(options, options.contains("log: Banner loaded"));
		assertTrue(options, options.contains("slot: visible AdView\n"));
		player.run("privacy en");
		String off = player.run("pick 1") + player.run("settings") + player.run("menu");
		assertFalse(off, off.contains("loaded"));
		assertTrue(off, off.contains("slot: gone\n"));
		assertTrue(player.run("privacy en").contains("page: window.showInkAgeCard?.()"));
	}

	/**
	 * The menu screen is entered without idling, so its loads are still queued when "minor"
	 * arrives. Once they run, they must not fill or show the slot.
	 */
	@Test public void lateLoadsAfterAMinorAnswerAreDropped() {
		Player player = adult();
		player.run("playing");
		player.bridge.screen("menu", "en", true);
		player.bridge.ageAnswer("minor");
		String minor = player.run("");
		assertFalse(minor, minor.contains("loaded"));
		assertTrue(minor, minor.contains("slot: gone\n"));
	}

	/**
	 * Timeline: runs 1 to 4 come inside the first five minutes, so none shows; after 300 s,
	 * request 5 gets one. The lone complete calls after "playing" have no results, and the
	 * assertion message expects only results to count. Request 9 gets the second, and 300 s later
	 * runs 10 to 13 get none, since 480 s haven't passed. 180 s more make 480 s, so request 14
	 * gets the third; after that, none is expected, as three is the daily limit.
	 */
	@Test public void interstitialRulesOfTheReleaseBuild() {
		Player player = adult();
		player.run("menu");
		assertFalse("five minutes since start", runs(player, 1, 4).contains("Interstitial shown"));
		player.run("wait 300");
		assertTrue(player.run("next 5").contains("log: Interstitial shown"));
		player.run("wait 480");
		player.run("playing");
		player.run("complete");
		assertFalse("counted only on results", runs(player, 6, 8).contains("Interstitial shown"));
		player.run("complete");
		assertTrue(player.run("next 9").contains("log: Interstitial shown"));
		player.run("wait 300");
		String spaced = runs(player, 10, 13);
		assertFalse("eight minutes apart", spaced.contains("Interstitial shown"));
		assertTrue(spaced, spaced.contains("page: window.InkPanicAdsUI?.continueRun(13)"));
		player.run("wait 180");
		assertTrue(player.run("next 14").contains("log: Interstitial shown"));
		player.run("wait 480");
		assertFalse("three a day", runs(player, 15, 18).contains("Interstitial shown"));
	}
}
