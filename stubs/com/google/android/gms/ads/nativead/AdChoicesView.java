/* Stand-in for the Google Mobile Ads SDK (not served here): the AdChoices mark, a solid square. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
	public AdChoicesView(Context context) {
		super(context);
		setBackgroundColor(0xff00838f);
	}
}
