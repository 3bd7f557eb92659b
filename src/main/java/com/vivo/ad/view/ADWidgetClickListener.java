package com.vivo.ad.view;

import android.view.View;

/**
 * A click on an ad view: where it was touched in the view and on screen.
 */
public interface ADWidgetClickListener {
	/**
	 * x and y are within the view, rawX and rawY on screen. isBtn is true only for an
	 * ActionButton.
	 */
	void onWidgetClick(View view, int x, int y, int rawX, int rawY, boolean isBtn);
}
