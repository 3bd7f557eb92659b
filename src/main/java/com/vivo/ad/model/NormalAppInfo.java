/*
 * Reads package names from an ad's app JSON, empty when absent; handleAdClick picks one by ad
 * kind.
 */
package com.vivo.ad.model;

import org.json.JSONObject;

public class NormalAppInfo {
	private final JSONObject json;

	NormalAppInfo(JSONObject json) {
		this.json = json;
	}

	public String getAppPackage() {
		return json.optString("appPackage");
	}

	public String getAppointmentPackage() {
		return json.optString("appointmentPackage");
	}
}
