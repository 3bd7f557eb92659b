/*
 * Image view whose touches report clicks through WidgetTouchListener, with isBtn false since it is
 * no ActionButton.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.widget.ImageView;

public class BannerImageView extends ImageView {
	public BannerImageView(Context context) {
		super(context);
	}

	public void setOnADWidgetClickListener(ADWidgetClickListener listener) {
		setClickable(true);
		setOnTouchListener(new WidgetTouchListener(listener));
	}
}
