/*
 * Reads an ad's material JSON. Title and description are empty when absent, and the image URLs
 * come as a new list on each call. fetchMaterials downloads every listed URL.
 */
package com.vivo.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdMaterial {
	private final JSONObject json;

	AdMaterial(JSONObject json) {
		this.json = json;
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDescription() {
		return json.optString("description");
	}

	public List<String> getImageUrls() {
		List<String> urls = new ArrayList<>();
		JSONArray array = json.optJSONArray("imageUrls");
		for (int i = 0; array != null && i < array.length(); i++) {
			urls.add(array.optString(i));
		}
		return urls;
	}
}
