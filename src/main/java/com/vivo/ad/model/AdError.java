/*
 * Holds in final fields an error code and message, plus the request id, token and show priority of
 * the ad it concerns; any of these may be null. The four-argument constructor leaves the request
 * id null, and BaseAd fills such gaps from the ad. The array is stored as passed.
 */
package com.vivo.ad.model;

public class AdError {
	private final int errorCode;
	private final String errorMsg;
	private final String requestId;
	private final String token;
	private final int[] showPriority;

	public AdError(int errorCode, String errorMsg, String token, int[] showPriority) {
		this(errorCode, errorMsg, null, token, showPriority);
	}

	public AdError(int errorCode, String errorMsg, String requestId, String token, int[] showPriority) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.requestId = requestId;
		this.token = token;
		this.showPriority = showPriority;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getToken() {
		return token;
	}

	public int[] getShowPriority() {
		return showPriority;
	}
}
