package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class CommonHelper {
	/** True when the view is shown and some of it is on screen. */
	public static boolean isViewVisible(Context context, View view) {
		// getGlobalVisibleRect is false when the view is clipped off screen entirely.
		return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Any failed lookup, not only a missing package, counts as not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
