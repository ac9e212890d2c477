/*
 * Plays the game page for the start and the tests, since Robolectric's WebView runs no
 * JavaScript: it keeps every script that the app sends and, as the page does, answers the dock
 * request with dockAnswer ("true" when the page reserved the space).
 */
package com.soltazo.inkpanic;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@Implements(WebView.class)
public class Page extends ShadowWebView {
	static final List<String> scripts = new ArrayList<>();
	static String dockAnswer = "true";
	@RealObject private WebView web;

	/** Takes the frame that the layout gives, as the page's view does. */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		ReflectionHelpers.setField(View.class, web, "mLeft", left);
		ReflectionHelpers.setField(View.class, web, "mTop", top);
		ReflectionHelpers.setField(View.class, web, "mRight", right);
		ReflectionHelpers.setField(View.class, web, "mBottom", bottom);
		return true;
	}

	@Implementation @Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		super.evaluateJavascript(script, callback);
		scripts.add(script);
		String answer = script.startsWith("window.InkPanicLayout?.setDock(") ? dockAnswer : "null";
		if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
	}
}
