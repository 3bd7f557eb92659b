package com.vivo.mobilead.util;

import android.content.res.Resources;
import android.view.View;

public class DeviceInfo {
	public static int getDeviceWidth() {
		// These are the whole display's metrics, from the system resources.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** The view's top left corner on screen. */
	public static int[] getLeftTop(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	/** The view's bottom right corner on screen. */
	public static int[] getRightBottom(View view) {
		int[] location = getLeftTop(view);
		// A 200 by 50 view at (10, 300) ends at (210, 350).
		return new int[]{location[0] + view.getWidth(), location[1] + view.getHeight()};
	}
}
