package com.vivo.ad.model;

import org.json.JSONObject;

/** A link into an app; status 1 when it can be opened. */
public class Deeplink {
	private final JSONObject json;

	Deeplink(JSONObject json) {
		this.json = json;
	}

	public String getUrl() {
		return json.optString("url");
	}

	public int getStatus() {
		// 0 when missing, which handleAdClick treats as not openable.
		return json.optInt("status");
	}
}
