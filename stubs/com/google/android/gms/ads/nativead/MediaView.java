/* Stand-in for the Google Mobile Ads SDK (not served here): shows a native ad's main image. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
	public MediaView(Context context) { super(context); }

	public void setMediaContent(NativeAd.MediaContent content) { setBackground(content.mainImage); }
}
