/*
 * Receives the URL of the feedback reason picked in FeedbackDialog.
 */
package com.vivo.ad.dialog.feedback;

public interface FeedbackListener {
	void onFeedback(String url);
}
