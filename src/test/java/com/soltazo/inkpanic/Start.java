/*
 * The README's start: runs MainActivity under Robolectric on a phone-sized screen and reads
 * commands from standard input, one a line (see README.md). With the argument "release" it runs
 * the release build.
 */
package com.soltazo.inkpanic;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("release")) System.setProperty("inkpanic.release", "true");
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test public void play() throws Exception {
		System.out.println((BuildConfig.DEBUG ? "QA" : "release") + " build started; commands: menu|playing|over|leaderboard|settings LOCALE [monetizable],"
			+ " complete, next N, reward N, age adult|minor|later, privacy LOCALE, pick N, pause, resume, wait SECONDS, quit");
		Player player = new Player();
		System.out.print(player.run(""));
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null;) {
			if (line.trim().equals("quit")) break;
			try {
				System.out.print(player.run(line));
			} catch (RuntimeException error) {
				System.out.println("? " + error);
			}
		}
		System.out.print(player.run("destroy"));
	}
}
