/*
 * Image view that clips its drawing to a rounded rectangle with the given radius in pixels.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An image view with rounded corners.
 */
public class RoundImageView extends ImageView {
	private final int radius;
	private final Path path = new Path();

	public RoundImageView(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so the clip follows the current size.
		path.reset();
		path.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
		// The clip is set first, so the image is drawn only inside the rounded corners.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
