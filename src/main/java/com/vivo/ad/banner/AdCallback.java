/*
 * Interface through which BaseAd reports an ad's load, failure, first exposure, click and close.
 */
package com.vivo.ad.banner;

import com.vivo.ad.model.AdError;

public interface AdCallback {
	void onAdReady();

	void onAdFailed(AdError error);

	void onAdShow();

	void onAdClick();

	void onAdClosed();
}
