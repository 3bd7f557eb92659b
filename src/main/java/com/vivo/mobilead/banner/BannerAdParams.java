/*
 * Holds a banner's settings: the position id, fixed at construction, plus chained setters for the
 * refresh interval and source text. An unset interval reads 0 and an unset source null, which
 * requestAds then leaves out of the URL.
 */
package com.vivo.mobilead.banner;

public class BannerAdParams {
	private final String posId;
	private int refreshIntervalSeconds;
	private String sourceAppend;

	public BannerAdParams(String posId) {
		this.posId = posId;
	}

	public BannerAdParams setRefreshIntervalSeconds(int refreshIntervalSeconds) {
		this.refreshIntervalSeconds = refreshIntervalSeconds;
		return this;
	}

	/** Appended to the reports of this banner. */
	public BannerAdParams setSourceAppend(String sourceAppend) {
		this.sourceAppend = sourceAppend;
		return this;
	}

	public String getPosId() {
		return posId;
	}

	public int getRefreshIntervalSeconds() {
		return refreshIntervalSeconds;
	}

	public String getSourceAppend() {
		return sourceAppend;
	}
}
