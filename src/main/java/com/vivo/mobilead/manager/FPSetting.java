package com.vivo.mobilead.manager;

/**
 * Ad settings. The ad service's address comes from the system property mobilead.server.
 */
public class FPSetting {
	private static final FPSetting INSTANCE = new FPSetting();

	public static FPSetting getInstance() {
		return INSTANCE;
	}

	public int getBannerRefreshSeconds() {
		// A fixed 30 seconds.
		return 30;
	}

	public static String getServerUrl() {
		// Falls back to localhost port 8089 when the property is unset.
		return System.getProperty("mobilead.server", "http://localhost:8089");
	}
}
