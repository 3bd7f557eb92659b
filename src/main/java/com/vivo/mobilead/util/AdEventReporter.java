/*
 * Sends one event report through ReportUtil, with the twelve named fields as key and value pairs
 * in parameter order; null fields are sent empty.
 */
package com.vivo.mobilead.util;

public class AdEventReporter {
	public static void report(String traceId, String posId, String pkg, String adStyle, String pkgStatus, String reqId,
							  String materialType, String adId, String eventId, String eventType, String result, String adType) {
		ReportUtil.report("type", "event", "traceId", traceId, "posId", posId, "pkg", pkg, "adStyle", adStyle,
				"pkgStatus", pkgStatus, "reqId", reqId, "materialType", materialType, "adId", adId, "eventId", eventId,
				"eventType", eventType, "result", result, "adType", adType);
	}
}
