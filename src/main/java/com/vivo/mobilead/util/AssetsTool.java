/*
 * Loads images from the app's assets by file name and builds drawables from them, including a
 * state list for pressed and normal.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;

/**
 * Images from the app's assets, by file name.
 */
public class AssetsTool {
	public static Bitmap getBitmap(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			// decodeStream returns null without logging for a file that is not an image; only open
			// or read errors reach the catch.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			VADLog.e("AssetsTool", "no asset " + name, e);
			return null;
		}
	}

	public static Drawable getDrawable(Context context, String name) {
		// A missing asset still yields a drawable, one that holds no bitmap.
		return new BitmapDrawable(context.getResources(), getBitmap(context, name));
	}

	/** Shows pressed while pressed, else normal. */
	public static StateListDrawable getStateListDrawable(Context context, Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// States match in insertion order, so pressed must come before the empty set, which
		// matches any state.
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[]{}, normal);
		return drawable;
	}
}
