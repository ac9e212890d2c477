/*
 * Build flags. DEBUG marks the QA build, which only uses Google's sample ad units; the release
 * build is the same code started with -Dinkpanic.release=true.
 */
package com.soltazo.inkpanic;

public final class BuildConfig {
	public static final boolean DEBUG = !Boolean.getBoolean("inkpanic.release");

	private BuildConfig() {}
}
