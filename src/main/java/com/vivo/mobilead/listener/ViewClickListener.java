/*
 * Adapter that forwards each view click to the subclass's onViewClick.
 */
package com.vivo.mobilead.listener;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		onViewClick(view);
	}

	public abstract void onViewClick(View view);
}
