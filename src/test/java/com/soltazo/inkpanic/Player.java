/*
 * Drives MainActivity as the page and the player would: each command line calls the page's
 * bridge or the activity's lifecycle, lets the main looper run, and reports what the app did.
 */
package com.soltazo.inkpanic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Every command runs on the test thread. Ad callbacks, which are posted to the main looper, only
 * run when idle is called.
 */
final class Player {
	/**
	 * setup() takes the activity through create, start and resume, so the page is loaded and the
	 * bridge added before the constructor looks for them.
	 */
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	final WebView web;
	final LinearLayout slot;
	final GameAds.Bridge bridge;
	private int logsShown;
	private int scriptsShown;

	Player() {
		// Page.scripts is static. Clearing it lets scriptsShown start at 0 for this player.
		Page.scripts.clear();
		controller.setup();
		// These lookups rely on MainActivity's layout: one vertical LinearLayout under the content
		// view, holding the WebView first and the ad slot second.
		ViewGroup root = controller.get().findViewById(android.R.id.content);
		LinearLayout layout = (LinearLayout) root.getChildAt(0);
		web = (WebView) layout.getChildAt(0);
		slot = (LinearLayout) layout.getChildAt(1);
		bridge = (GameAds.Bridge) shadowOf(web).getJavascriptInterface("InkPanicAds");
		// A zero idle runs only the tasks already due, so the start's posted callbacks run but
		// delayed tasks wait.
		idle(Duration.ZERO);
	}

	static void idle(Duration time) {
		// idleFor moves the looper's clock forward by the given time and runs every task due by
		// then, which is how "wait" lets timed rules expire.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs one command and returns what the app logged, sent to the page and shows. */
	String run(String line) {
		String[] word = line.trim().split("\\s+");
		String argument = word.length > 1 ? word[1] : "";
		switch (word[0]) {
			case "": break;
			case "complete": bridge.complete(); break;
			case "next": bridge.next(Integer.parseInt(argument)); break;
			case "reward": bridge.reward(Integer.parseInt(argument)); break;
			case "age": bridge.ageAnswer(argument); break;
			case "privacy": bridge.privacy(argument); break;
			case "pick": shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(argument)); break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			case "destroy": controller.pause().stop().destroy(); break;
			// Seconds may be fractional and are cut to whole milliseconds: "wait 1.5" idles 1500
			// ms.
			case "wait": idle(Duration.ofMillis((long) (Double.parseDouble(argument) * 1000))); break;
			// Any other first word is a screen name. The locale defaults to "en", and the
			// monetizable flag is true unless a third word is given that isn't "true" in any case;
			// for example, "over en no" gives false.
			default: bridge.screen(word[0], argument.isEmpty() ? "en" : argument,
				word.length < 3 || Boolean.parseBoolean(word[2]));
		}
		// Idling before the report lets load and show callbacks posted by the command run, so
		// their logs and scripts appear in this report.
		idle(Duration.ZERO);
		return report();
	}

	private String report() {
		StringBuilder out = new StringBuilder();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InkPanicAds");
		// logsShown and scriptsShown are cursors, so each report lists only the entries added
		// since the previous one.
		for (; logsShown < logs.size(); logsShown++) out.append("log: ").append(logs.get(logsShown).msg).append('\n');
		for (; scriptsShown < Page.scripts.size(); scriptsShown++) out.append("page: ").append(Page.scripts.get(scriptsShown)).append('\n');
		out.append("slot: ").append(slot.getVisibility() == View.VISIBLE ? "visible"
			: slot.getVisibility() == View.INVISIBLE ? "invisible" : "gone");
		for (int i = 0; i < slot.getChildCount(); i++) out.append(' ').append(slot.getChildAt(i).getClass().getSimpleName());
		out.append('\n');
		// A dialog is reported only while it is showing, so a dialog that was closed earlier
		// doesn't appear again.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" | ")
				.append(String.join(" | ", shadowOf(dialog).getItems())).append('\n');
		return out.toString();
	}
}
