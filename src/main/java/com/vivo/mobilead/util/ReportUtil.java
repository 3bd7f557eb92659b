package com.vivo.mobilead.util;

import android.net.Uri;

import com.vivo.ad.model.ADItemData;
import com.vivo.mobilead.manager.FPSetting;
import com.vivo.mobilead.net.RequestTaskUtil;

/**
 * Reports to the ad service: one GET to /report each.
 */
public class ReportUtil {
	/** Sends the key and value pairs; a null value is sent empty. */
	public static void report(String... pairs) {
		StringBuilder url = new StringBuilder(FPSetting.getServerUrl()).append("/report?");
		// A trailing key without a value is dropped. Keys are not encoded. ("type", "click", "x",
		// null) gives type=click&x=.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			url.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(pairs[i + 1] == null ? "" : Uri.encode(pairs[i + 1]));
		}
		// Sent in the background; the caller does not wait.
		RequestTaskUtil.sendReport(url.toString());
	}

	/** Result 1 when the ad's material loaded, 0 when it failed. */
	public static void reportMaterialRequest(String step, ADItemData ad, int result) {
		report("type", "material", "step", step, "adId", ad.getAdId(), "token", ad.getToken(),
				"reqId", ad.getRequestID(), "result", String.valueOf(result));
	}
}
