/*
 * Holds the fetch, click and reporting flow that ad views share. fetchAd starts a request with a
 * new request id. The reply comes back on the main thread, first to onRequestFinished and then to
 * the subclass's fetchADSuccess or fetchADFailure. Subclasses pass events to the AdCallback
 * through onAdLoaded, notifyAdFailed and notifyAdClosed. Exposure and status reports go out at
 * most once per ad object, tracked in a weak map. A lifecycle listener on the activity keeps
 * mWindowFocus in step with resume and pause.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.vivo.ad.model.ADItemData;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.Deeplink;
import com.vivo.ad.model.NormalAppInfo;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.net.RequestTaskUtil;
import com.vivo.mobilead.util.CommonHelper;
import com.vivo.mobilead.util.ReportUtil;
import com.vivo.mobilead.util.ResponseBean;
import com.vivo.mobilead.util.VADLog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Base of an ad: fetches ads from the ad service, tells the callback what happens and reports
 * to the service.
 */
public abstract class BaseAd {
	/** Told the result of each load. */
	public interface ExtendCallback {
		void onAdLoad(ResponseBean bean);
	}

	protected Context mContext;
	/**
	 * Read with get() in handleAdClick; once the activity is collected, clicks do nothing.
	 */
	protected WeakReference<Activity> mReference;
	protected String mPosID;
	protected String mSourceAppend;
	/**
	 * Replaced on every fetchAd, so request reports carry the id of the latest request.
	 */
	protected String mRequestID;
	protected int mReqType;
	// True while the activity is resumed.
	protected boolean mWindowFocus = true;
	protected ExtendCallback extendCallback;
	/**
	 * Must be non-null: the notify, click and exposure paths call it without a check.
	 */
	private final AdCallback adCallback;
	// The statuses reported for each ad; exposure counts as -1.
	private final Map<ADItemData, Set<Integer>> reported = new WeakHashMap<>();

	/**
	 * params must be non-null; posId and sourceAppend are read once here, so later changes to
	 * params do not reach this ad.
	 */
	public BaseAd(Activity activity, BannerAdParams params, AdCallback adCallback) {
		mContext = activity;
		mReference = new WeakReference<>(activity);
		mPosID = params.getPosId();
		mSourceAppend = params.getSourceAppend();
		this.adCallback = adCallback;
		// The listener hears only this activity's events, and only resume and pause change
		// anything.
		activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity a) {
				mWindowFocus = true;
			}

			@Override
			public void onActivityPaused(Activity a) {
				mWindowFocus = false;
			}

			@Override
			public void onActivityCreated(Activity a, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	public abstract View getView();

	public abstract void renderAd();

	public abstract void destroy();

	public abstract void setRefreshInterval(int seconds);

	protected abstract void fetchADSuccess(List<ADItemData> data);

	protected abstract void fetchADFailure(AdError error);

	protected abstract int getAdType();

	public void setExtendCallback(ExtendCallback extendCallback) {
		this.extendCallback = extendCallback;
	}

	/**
	 * Each call makes a new UUID request id. Both results arrive on the main thread, and a success
	 * may carry an empty list.
	 */
	protected void fetchAd(int reqType) {
		mReqType = reqType;
		mRequestID = UUID.randomUUID().toString();
		RequestTaskUtil.requestAds(mPosID, mRequestID, reqType, mSourceAppend, new RequestTaskUtil.ADRequestListener() {
			@Override
			public void onSuccess(List<ADItemData> ads) {
				onRequestFinished();
				fetchADSuccess(ads);
			}

			@Override
			public void onFail(AdError error) {
				onRequestFinished();
				fetchADFailure(error);
			}
		});
	}

	/**
	 * Hook that runs before either result hook, so a subclass can clear loading state; it does
	 * nothing here.
	 */
	protected void onRequestFinished() {
	}

	/**
	 * The callback hears onAdReady before renderAd draws the ad.
	 */
	protected void onAdLoaded() {
		adCallback.onAdReady();
		renderAd();
	}

	protected void notifyAdFailed(AdError error) {
		adCallback.onAdFailed(error);
	}

	protected void notifyAdClosed(ADItemData ad) {
		adCallback.onAdClosed();
	}

	/** Fills the error's missing request id, token and priority from the ad. */
	protected AdError carryADInfoToADError(ADItemData ad, AdError error) {
		// A null ad or error comes back unchanged, so callers can pass the result straight on.
		if (ad == null || error == null) {
			return error;
		}
		// Builds a new error and leaves the passed one untouched. Example: an error with a token
		// but no request id keeps its token and takes the ad's request id.
		return new AdError(error.getErrorCode(), error.getErrorMsg(),
				error.getRequestId() != null ? error.getRequestId() : ad.getRequestID(),
				error.getToken() != null ? error.getToken() : ad.getToken(),
				error.getShowPriority() != null ? error.getShowPriority() : ad.getShowPriority());
	}

	/** A material download error, as the error of the ad it was for. */
	protected AdError translateMDLoadAdError(ADItemData ad, AdError error) {
		return carryADInfoToADError(ad, error);
	}

	protected void fetchADMaterial(ADItemData ad, RequestTaskUtil.ADMaterialsLoadListener listener) {
		RequestTaskUtil.fetchMaterials(ad, listener);
	}

	protected void fetchADMarkLogo(ADItemData ad, RequestTaskUtil.ADMarkLogoLoadListener listener) {
		RequestTaskUtil.fetchMarkLogo(ad, listener);
	}

	/**
	 * Opens the ad's live deeplink, else its installed app, else the app's store page, else its
	 * web link, then reports the click.
	 */
	protected void handleAdClick(ADItemData ad, int x, int y, int rawX, int rawY, boolean isBtn) {
		// A null ad or a collected activity ends the click with no callback and no report.
		Activity activity = mReference == null ? null : mReference.get();
		if (ad == null || activity == null) {
			return;
		}
		NormalAppInfo app = ad.getNormalAppInfo();
		// Appointment ads use the appointment package and all others the app package; with no app
		// info, pkg is null.
		String pkg = app == null ? null : ad.isAppointmentAd() ? app.getAppointmentPackage() : app.getAppPackage();
		// Rpk ads use their rpk deeplink in place of the normal one.
		Deeplink deeplink = ad.isRpkAd() ? ad.getRpkDeeplink() : ad.getNormalDeeplink();
		Intent intent;
		// A deeplink with status 1 wins even when the app is installed. Next comes launching the
		// installed app, then the store page of a known package, and last the web link.
		if (deeplink != null && deeplink.getStatus() == 1) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.getUrl()));
		} else if (pkg != null && CommonHelper.isAppInstalled(activity, pkg)) {
			intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
		} else if (pkg != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLinkUrl()));
		}
		// A failed start is only logged; the click callback and report below still run.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			VADLog.e("BaseAd", "cannot open " + intent, e);
		}
		adCallback.onAdClick();
		// Sends the touch point within the view and on screen, and whether the action button was
		// tapped.
		ReportUtil.report("type", "click", "adId", ad.getAdId(), "token", ad.getToken(), "button", String.valueOf(isBtn),
				"x", String.valueOf(x), "y", String.valueOf(y), "rawX", String.valueOf(rawX), "rawY", String.valueOf(rawY));
	}

	/** The ad request asks for no material type in particular. */
	protected int getRequestMaterialType() {
		return 0;
	}

	/** The first length characters of text. */
	protected String getFitString(String text, int length) {
		// Example: getFitString("advert", 2) gives "ad". Null, or text no longer than length,
		// comes back as is.
		return text == null || text.length() <= length ? text : text.substring(0, length);
	}

	protected void reportAdRequestFailed(AdError error, int reqType) {
		// A null error sends an empty code.
		ReportUtil.report("type", "request", "posId", mPosID, "reqId", mRequestID, "reqType", String.valueOf(reqType),
				"code", error == null ? null : String.valueOf(error.getErrorCode()));
	}

	protected void reportAdRequestSuccess(ADItemData ad, int reqType) {
		// ad must be non-null; code 0 marks a success.
		ReportUtil.report("type", "request", "posId", mPosID, "reqId", mRequestID, "reqType", String.valueOf(reqType),
				"code", "0", "adId", ad.getAdId(), "token", ad.getToken());
	}

	protected void reportAdThirdPartyEvent(ADItemData ad, int event) {
		ReportUtil.report("type", "thirdParty", "adId", ad.getAdId(), "token", ad.getToken(), "event", String.valueOf(event));
	}

	/** Once per ad; tells the callback the ad shows. */
	protected void reportAdExposure(ADItemData ad, int left, int top, int right, int bottom) {
		// The callback fires together with the report, and only on this ad object's first
		// exposure.
		if (firstReport(ad, -1)) {
			adCallback.onAdShow();
			ReportUtil.report("type", "exposure", "adId", ad.getAdId(), "token", ad.getToken(),
					"area", left + "," + top + "," + right + "," + bottom);
		}
	}

	/** Once per ad and status. */
	protected void reportAdStatus(ADItemData ad, int status) {
		// A second call with the same status for the same ad object sends nothing.
		if (firstReport(ad, status)) {
			ReportUtil.report("type", "status", "adId", ad.getAdId(), "token", ad.getToken(), "status", String.valueOf(status));
		}
	}

	protected void reportBannerError(ADItemData ad, int errorCode) {
		// A null ad sends an empty ad id.
		ReportUtil.report("type", "error", "posId", mPosID, "adId", ad == null ? null : ad.getAdId(), "code", String.valueOf(errorCode));
	}

	/**
	 * Records the ad and status pair and returns true only the first time it is seen. A null ad
	 * always returns false. Example: statuses 2, 2, 3 on one ad give true, false, true.
	 */
	private boolean firstReport(ADItemData ad, int status) {
		if (ad == null) {
			return false;
		}
		Set<Integer> statuses = reported.get(ad);
		if (statuses == null) {
			statuses = new HashSet<>();
			reported.put(ad, statuses);
		}
		return statuses.add(status);
	}
}
