/*
 * Relative layout whose touches report clicks with isBtn false. Being clickable lets it take the
 * press, so the release reaches the listener.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerRootLayout extends RelativeLayout {
	public BannerRootLayout(Context context) {
		super(context);
	}

	public void setOnADWidgetClickListener(ADWidgetClickListener listener) {
		setClickable(true);
		setOnTouchListener(new WidgetTouchListener(listener));
	}
}
