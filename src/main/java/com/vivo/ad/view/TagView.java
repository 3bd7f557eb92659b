/*
 * Horizontal row holding a logo 12 dp square and a text view. Callers set its background, text
 * style and data through separate calls.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.util.DensityUtils;

/**
 * The ad's mark: logo, ad text and tag.
 */
public class TagView extends LinearLayout {
	private final ImageView logoView;
	private final TextView textView;

	public TagView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		logoView = new ImageView(context);
		textView = new TextView(context);
		int logoSize = DensityUtils.dp2px(context, 12);
		addView(logoView, new LayoutParams(logoSize, logoSize));
		addView(textView);
	}

	public void setBackgroundStyle(int color, float[] radii) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		// radii takes eight values, an x and y radius for each corner, clockwise from top left.
		background.setCornerRadii(radii);
		setBackground(background);
	}

	/** Text size in dp. */
	public void setTextStyle(int size, int color) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView.setTextColor(color);
	}

	public void setTagData(Bitmap logo, String adText, String tag) {
		logoView.setImageBitmap(logo);
		// A null logo is hidden with GONE, so the text moves to the start of the row.
		logoView.setVisibility(logo == null ? View.GONE : View.VISIBLE);
		// Example: adText "Ad" and tag "new" show "Ad new"; an empty or null tag shows adText
		// alone.
		textView.setText(TextUtils.isEmpty(tag) ? adText : adText + " " + tag);
	}
}
