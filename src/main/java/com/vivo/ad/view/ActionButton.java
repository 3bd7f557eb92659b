/*
 * Plain view whose touches, through WidgetTouchListener, report clicks with isBtn true, which then
 * reaches click reports.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.view.View;

public class ActionButton extends View {
	public ActionButton(Context context) {
		super(context);
	}

	public void setOnADWidgetClickListener(ADWidgetClickListener listener) {
		setClickable(true);
		setOnTouchListener(new WidgetTouchListener(listener));
	}
}
