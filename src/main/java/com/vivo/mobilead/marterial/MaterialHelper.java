/*
 * Process-wide cache of decoded ad images by URL. Downloads on pool threads fill it and the main
 * thread reads it, hence the concurrent map; nothing here removes entries.
 */
package com.vivo.mobilead.marterial;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloaded ad images, by URL.
 */
public class MaterialHelper {
	private static final MaterialHelper INSTANCE = new MaterialHelper();
	private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

	public static MaterialHelper from() {
		return INSTANCE;
	}

	public void putBitmap(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}

	public Bitmap getBitmap(String url) {
		// ConcurrentHashMap rejects null keys, so a null URL is answered here first.
		return url == null ? null : bitmaps.get(url);
	}
}
