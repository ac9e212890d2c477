/*
 * Stand-in for Meta Audience Network's AdSettings (not served here): keeps the data processing
 * options that go with Meta's ad requests.
 */
package com.facebook.ads;

public class AdSettings {
	private static String[] dataProcessingOptions = {};

	private AdSettings() {}

	public static void setDataProcessingOptions(String[] options) {
		dataProcessingOptions = options.clone();
	}
}
