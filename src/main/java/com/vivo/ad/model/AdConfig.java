/*
 * Reads the banner style from an ad's config JSON, 0 when absent.
 */
package com.vivo.ad.model;

import org.json.JSONObject;

public class AdConfig {
	private final JSONObject json;

	AdConfig(JSONObject json) {
		this.json = json;
	}

	public int getBannerStyle() {
		return json.optInt("bannerStyle");
	}
}
