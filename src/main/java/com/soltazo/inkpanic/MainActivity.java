/*
 * The launcher: the game page fills the screen above the ad slot, which stays hidden until an ad
 * docks. The page talks to GameAds through the InkPanicAds JavaScript interface.
 */
package com.soltazo.inkpanic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public final class MainActivity extends Activity {
	private GameAds ads;

	@Override protected void onCreate(Bundle state) {
		super.onCreate(state);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout slot = new LinearLayout(this);
		slot.setVisibility(View.GONE);
		root.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		ads = new GameAds(this, web, slot);
		web.addJavascriptInterface(ads.new Bridge(), "InkPanicAds");
		web.loadUrl("file:///android_asset/www/index.html");
	}

	@Override protected void onResume() {
		super.onResume();
		ads.onResume();
	}

	@Override protected void onPause() {
		ads.onPause();
		super.onPause();
	}

	@Override protected void onDestroy() {
		ads.destroy();
		super.onDestroy();
	}
}
