/*
 * Wraps one ad's JSON object and reads each field on demand, so every getter parses anew. Nested
 * getters return a fresh wrapper, or null when the key is absent. Most string getters read a
 * missing key as empty text; getToken and getAdLogo give null instead.
 */
package com.vivo.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad, as the ad service's JSON gives it, with the id of the request that fetched it.
 */
public class ADItemData {
	/**
	 * Kept as given, not copied, so changes to the object show through the getters.
	 */
	private final JSONObject json;
	/**
	 * BaseAd uses this to fill an error that has no request id; material reports send it too.
	 */
	private final String requestID;

	public ADItemData(JSONObject json, String requestID) {
		this.json = json;
		this.requestID = requestID;
	}

	public String getRequestID() {
		return requestID;
	}

	public String getAdId() {
		return json.optString("adId");
	}

	public String getToken() {
		// A null token is sent empty by ReportUtil and is left null when filling an error.
		return json.optString("token", null);
	}

	public int getAdStyle() {
		return json.optInt("adStyle");
	}

	public int getMaterialType() {
		return json.optInt("materialType");
	}

	public String getAdLogo() {
		// fetchMarkLogo downloads this URL, and MaterialHelper stores the image under it.
		return json.optString("adLogo", null);
	}

	public String getAdText() {
		return json.optString("adText");
	}

	public String getTag() {
		return json.optString("tag");
	}

	/** The web page a click opens when the ad has no app. */
	public String getLinkUrl() {
		return json.optString("linkUrl");
	}

	/**
	 * The kind field decides which of the three kind checks holds; a missing or other kind makes
	 * all three false.
	 */
	public boolean isAppAd() {
		return "app".equals(json.optString("kind"));
	}

	public boolean isRpkAd() {
		return "rpk".equals(json.optString("kind"));
	}

	public boolean isAppointmentAd() {
		return "appointment".equals(json.optString("kind"));
	}

	public int[] getShowPriority() {
		// Null when absent, and elements that are not numbers read as 0. Example: [2,"x",1] gives
		// {2,0,1}.
		JSONArray array = json.optJSONArray("showPriority");
		if (array == null) {
			return null;
		}
		int[] priority = new int[array.length()];
		for (int i = 0; i < priority.length; i++) {
			priority[i] = array.optInt(i);
		}
		return priority;
	}

	public AdMaterial getAdMaterial() {
		JSONObject o = json.optJSONObject("material");
		return o == null ? null : new AdMaterial(o);
	}

	public NormalAppInfo getNormalAppInfo() {
		JSONObject o = json.optJSONObject("app");
		return o == null ? null : new NormalAppInfo(o);
	}

	public Deeplink getNormalDeeplink() {
		JSONObject o = json.optJSONObject("deeplink");
		return o == null ? null : new Deeplink(o);
	}

	public Deeplink getRpkDeeplink() {
		JSONObject o = json.optJSONObject("rpkDeeplink");
		return o == null ? null : new Deeplink(o);
	}

	public AdConfig getAdConfig() {
		JSONObject o = json.optJSONObject("config");
		return o == null ? null : new AdConfig(o);
	}

	/**
	 * Empty when the array is absent; every call returns a new list.
	 */
	public List<Feedback> getFeedbacks() {
		List<Feedback> feedbacks = new ArrayList<>();
		JSONArray array = json.optJSONArray("feedbacks");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			feedbacks.add(new Feedback(o.optString("reason"), o.optString("url")));
		}
		return feedbacks;
	}

	/** A feedback option: why the user closes the ad, and the URL that records it. */
	public static class Feedback {
		public final String reason;
		public final String url;

		Feedback(String reason, String url) {
			this.reason = reason;
			this.url = url;
		}
	}
}
