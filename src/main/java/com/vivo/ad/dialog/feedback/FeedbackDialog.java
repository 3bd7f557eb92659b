/*
 * Shows an ad's feedback reasons in a list dialog. The chained setters must run before show.
 * Picking a reason sends a feedback report with the ad id, the reason's URL and the source, then
 * hands that URL to the listener.
 */
package com.vivo.ad.dialog.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.ad.model.ADItemData;
import com.vivo.mobilead.util.ReportUtil;

import java.util.List;

/**
 * Lists the ad's feedback reasons. A choice reports its URL and calls the listener.
 */
public class FeedbackDialog {
	private final Context context;
	private String sourceAppend;
	private ADItemData adItemData;
	private FeedbackListener listener;

	public FeedbackDialog(Context context) {
		this.context = context;
	}

	public FeedbackDialog setSourceAppend(String sourceAppend) {
		this.sourceAppend = sourceAppend;
		return this;
	}

	public FeedbackDialog setAdItemData(ADItemData adItemData) {
		this.adItemData = adItemData;
		return this;
	}

	public FeedbackDialog setFeedbackListener(FeedbackListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		// adItemData must be set. getFeedbacks builds a new list, which is kept so the click maps
		// the same index to its URL.
		final List<ADItemData.Feedback> feedbacks = adItemData.getFeedbacks();
		String[] reasons = new String[feedbacks.size()];
		for (int i = 0; i < reasons.length; i++) {
			reasons[i] = feedbacks.get(i).reason;
		}
		new AlertDialog.Builder(context).setItems(reasons, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = feedbacks.get(which).url;
				ReportUtil.report("type", "feedback", "adId", adItemData.getAdId(), "url", url, "source", sourceAppend);
				// listener must be set before a reason is picked; it gets the URL, not the reason
				// text.
				listener.onFeedback(url);
			}
		}).show();
	}
}
