/* Stand-in for Google's User Messaging Platform SDK (not served here): a consent or form error. */
package com.google.android.ump;

public class FormError {
	private final int errorCode;

	public FormError(int errorCode) { this.errorCode = errorCode; }

	public int getErrorCode() { return errorCode; }
}
