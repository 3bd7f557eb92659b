package com.vivo.ad.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a touch that ends on the view as a click with its coordinates. It returns false, so
 * the view's own touch handling still sets its pressed state.
 */
class WidgetTouchListener implements View.OnTouchListener {
	private final ADWidgetClickListener listener;

	WidgetTouchListener(ADWidgetClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// One call per gesture: only the up event counts. Coordinates are cut to whole pixels.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onWidgetClick(view, (int) event.getX(), (int) event.getY(),
					(int) event.getRawX(), (int) event.getRawY(), view instanceof ActionButton);
		}
		return false;
	}
}
