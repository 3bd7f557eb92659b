/*
 * Builds one banner view tree up front and cycles ads through it. Attaching the root to a window
 * starts a fetch and a main-thread refresh timer. fetchADSuccess downloads the first item's
 * material and makes it currentAd. renderAd then fills either the icon, title and description
 * layout or the full-size image from that material. The closed flag is the shared stop signal: the
 * attach listener, the refresh tick, material success and error reporting all check it. previousAd
 * keeps the ad just replaced so exposure reporting can send a status for it, and destroy stops the
 * timer and detaches the view.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.dialog.feedback.FeedbackDialog;
import com.vivo.ad.dialog.feedback.FeedbackListener;
import com.vivo.ad.model.ADItemData;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.Deeplink;
import com.vivo.ad.model.NormalAppInfo;
import com.vivo.ad.view.ADWidgetClickListener;
import com.vivo.ad.view.ActionButton;
import com.vivo.ad.view.BannerImageView;
import com.vivo.ad.view.BannerRootLayout;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.TagView;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.listener.ViewClickListener;
import com.vivo.mobilead.manager.FPSetting;
import com.vivo.mobilead.marterial.MaterialHelper;
import com.vivo.mobilead.model.Constants;
import com.vivo.mobilead.net.RequestTaskUtil;
import com.vivo.mobilead.parser.ParserField;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.CommonHelper;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.DeviceInfo;
import com.vivo.mobilead.util.MainHandlerManager;
import com.vivo.mobilead.util.ReportUtil;
import com.vivo.mobilead.util.ResponseBean;
import com.vivo.mobilead.util.Utils;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.runnable.SafeRunnable;

import java.util.List;

/**
 * Acts as the ADWidgetClickListener for the root layout, the action button and the banner image,
 * so every click on the banner reaches onWidgetClick.
 */
public class BannerAdImpl extends BaseAd implements
		ADWidgetClickListener {

	// 广告view
	protected BannerRootLayout rootLayout;

	// ImageOnly的view
	private BannerImageView bannerImage;

	// 是否显示关闭按钮 是否关闭
	private boolean showClose = true;
	/**
	 * Once true, the refresh tick stops rescheduling, attaching no longer fetches, material
	 * success is ignored and load errors are not reported; the close container and destroy set it
	 * and nothing in this class resets it.
	 */
	protected boolean closed = false;

	/**
	 * Ad that was on screen before currentAd, swapped in on material success and passed to
	 * reportAdStatus with status 5 on every exposure report; null until a second ad loads.
	 */
	protected ADItemData previousAd;
	/**
	 * Replaced only after an ad's material has downloaded; renderAd, the views, click handling and
	 * the close container all read it without a null check.
	 */
	protected ADItemData currentAd;
	/**
	 * Base refresh delay in seconds, starting from the global setting; updateRefreshSeconds and
	 * setRefreshInterval only ever raise it, so a shorter requested interval is ignored.
	 */
	private int refreshSeconds = FPSetting.getInstance().getBannerRefreshSeconds();
	/**
	 * Delay used by scheduleRefresh: refreshSeconds after a tick where the banner is visible and
	 * focused, 5 otherwise.
	 */
	private int currentRefreshSeconds = FPSetting.getInstance().getBannerRefreshSeconds();

	// 关闭按钮
	protected ImageView closeButton;
	// 关闭按钮的容器
	protected LinearLayout closeContainer;
	// 图标试图
	private RoundImageView iconView;
	// title描述
	private TextView titleView;
	private TextView descView;
	// 行动按钮
	private ActionButton actionButton;
	private TagView tagView;
	/**
	 * Ids are generated once and held statically so the title and description rules can refer to
	 * the icon and the action button inside each banner's own tree.
	 */
	private static final int iconViewId = Utils.getGenerateViewId();
	private static final int actionViewId = Utils.getGenerateViewId();

	/**
	 * Replaced as a whole by setLayoutTop and setLayoutBottom, which pin the tag to the top or
	 * bottom right corner.
	 */
	private RelativeLayout.LayoutParams tagLayoutParams;

	private RelativeLayout.LayoutParams closeLayoutParams;

	/**
	 * Set in initViews from the shorter screen side; bannerHeight below is derived from it.
	 */
	private int bannerWidth = 0;

	private int bannerHeight = 0;

	/**
	 * Copied from the loaded ad's config, unchanged when the config is null; read through
	 * getBannerStyle.
	 */
	private int bannerStyle = 0;

	/**
	 * Set from outside through setAdPending and cleared by onRequestFinished, which each refresh
	 * tick calls.
	 */
	private boolean adPending = false;

	/**
	 * Views must exist before setupListeners attaches to rootLayout and closeContainer, so this
	 * call order matters; the requested interval can only lengthen the default refresh.
	 */
	public BannerAdImpl(Activity activity, BannerAdParams params,
			AdCallback adCallback) {
		super(activity, params, adCallback);
		initViews();
		setupListeners();
		updateRefreshSeconds(params.getRefreshIntervalSeconds());
	}

	/**
	 * Refresh loop tick. A visible, focused banner refetches and resets the delay to
	 * refreshSeconds. Otherwise it retries after 5 s without fetching. The fetch branch posts the
	 * next tick too, so a failed fetch does not stop the loop; renderAd reposts it after a show.
	 */
	protected Runnable refreshRunnable = new SafeRunnable() {
		@Override
		public void safelyRun() {
			VADLog.d("SafeRunnable",
					"banner loop mIsClosed : " + closed + " mWindowFocus: " + mWindowFocus);
			if (closed) {
				VADLog.d("SafeRunnable", "ad is closed, stop looper!");
				return;
			}
			// Clears adPending through the override below on every tick, whether or not this tick
			// goes on to fetch.
			onRequestFinished();
			if (CommonHelper.isViewVisible(mContext, rootLayout) && mWindowFocus) {
				currentRefreshSeconds = refreshSeconds;
				fetchAd(3);
				scheduleRefresh();
			} else {
				// A hidden or unfocused banner polls every 5 s, so a refetch follows within about
				// 5 s of it becoming visible and focused again.
				currentRefreshSeconds = 5;
				scheduleRefresh();
			}
		}
	};

	/**
	 * Used for ads that are not app, rpk or appointment ads; the image fills the root, and the
	 * text views and action button are hidden.
	 */
	private void showImageOnly(Bitmap bitmap) {
		bannerImage.setImageBitmap(bitmap);
		showImageOnlyLayout();
	}

	/**
	 * Added on attach and removed on detach. On every pre-draw pass while the root is shown, it
	 * reports the view position; returning true lets the draw go ahead.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			VADLog.i("BannerAdImp", "onPreDraw");
			if (rootLayout == null) {
				return true;
			}
			if (rootLayout.isShown()) {
				VADLog.i("BannerAdImp", "banner root layout view is visible!!");
				reportViewPosition();
			}
			return true;
		}
	};

	/**
	 * For material type 20 the bitmap becomes the round icon and the text is shortened by
	 * getFitString with limits 8 and 15; any other type puts the bitmap in the full-size image.
	 * Visibility is set before the button art, and both depend on currentAd.
	 */
	private void showMaterial(Bitmap bitmap, String title, String desc) {

		if (currentAd.getMaterialType() == 20) {
			iconView.setImageBitmap(bitmap);
			titleView.setText(getFitString(title, 8));
			descView.setText(getFitString(desc, 15));
		} else {
			bannerImage.setImageBitmap(bitmap);
		}
		showAdViews();
		updateActionButton();
	}

	/**
	 * A null ad gives an empty style, id and trace id. pkgStatus is "1" only when the normal
	 * deeplink exists with status 1; for example, a deeplink with status 2 sends "0". The ad type
	 * from getAdType goes in the last field.
	 */
	private void reportAdEvent(ADItemData data) {
		String adStyle = data == null ? "" : data.getAdStyle() + "";
		String adId = data == null ? "" : data.getAdId();
		String traceId = data == null ? "" : data.getToken();
		String pkg = mContext == null ? "" : mContext.getPackageName();
		Deeplink deeplink = data == null ? null : data.getNormalDeeplink();
		int pkgStatus = (deeplink != null && 1 == deeplink.getStatus()) ? 1 : 0;
		AdEventReporter.report(traceId, mPosID, pkg, adStyle, String.valueOf(pkgStatus), mRequestID, String.valueOf(getRequestMaterialType()), adId, "3001000", "1", "0", String.valueOf(getAdType()));
	}

	/**
	 * After close, nothing is reported. Otherwise the ad-failed callback fires first. The extended
	 * callback then gets a failure ResponseBean; when error is null it falls back to code 40215
	 * and a generic message, with null token, priority and request id.
	 */
	private void notifyLoadError(AdError error) {
		if (closed) {
			return;
		}
		notifyAdFailed(carryADInfoToADError(currentAd, error));
		if (extendCallback == null) {
			return;
		}
		String errorDesc = "未知情况下导致的错误，请联系广告SDK对接人员处理";
		int errorCode = 40215;
		String token = null;
		int[] priority = null;
		String reqId = null;
		if (error != null) {
			errorDesc = error.getErrorMsg();
			errorCode = error.getErrorCode();
			token = error.getToken();
			priority = error.getShowPriority();
			reqId = error.getRequestId();
		}
		extendCallback.onAdLoad(new ResponseBean().setMediaSource(ParserField.MediaSource.VIVO).setToken(token).setReqId(reqId).setShowPriority(priority).setSuccess(false).setCode(errorCode).setError(errorDesc));
	}

	/**
	 * Type 20 gets a normal/pressed state drawable, and any other type a single image; used when
	 * an installed app's deeplink or an rpk deeplink has status 1.
	 */
	private void setButtonBackground(int materialType) {
		Drawable drawable;
		if (20 == materialType) {
			drawable = AssetsTool.getStateListDrawable(mContext,
					AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_detail_bg_normal.png"),
					AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_detail_bg_pressed.png"));
		} else {
			drawable = AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_detail_bg.png");
		}
		actionButton.setBackgroundDrawable(drawable);
	}

	/**
	 * The logo bitmap is read from the material cache filled by fetchADMarkLogo; a null ad leaves
	 * the previous tag content as it is.
	 */
	private void showTagView(ADItemData ad) {
		if (ad != null) {
			tagView.setTagData(MaterialHelper.from().getBitmap(ad.getAdLogo()),
					ad.getAdText(),
					ad.getTag());
		}
	}

	/**
	 * 更新刷新的时间间隔
	 */
	private void updateRefreshSeconds(int seconds) {
		// If refreshSeconds is 30, a request for 20 leaves it at 30, while 45 raises it to 45.
		if (seconds > refreshSeconds) {
			refreshSeconds = seconds;
		}
	}

	/**
	 * Removing first keeps at most one pending tick, since the tick itself, renderAd and the
	 * attach listener all post it; seconds become milliseconds, so 30 gives 30000.
	 */
	private void scheduleRefresh() {
		MainHandlerManager.getInstance().getMainThreadHandler().removeCallbacks(refreshRunnable);
		MainHandlerManager.getInstance().getMainThreadHandler().postDelayed(refreshRunnable, currentRefreshSeconds * 1000);
	}

	private void initViews() {
		// Width is the shorter screen side, so it is the same in either orientation, and height
		// keeps a 108:17 ratio; 1080 px wide gives 1080 * 17 / 108 = 170 px tall.
		int minWidth = Math.min(DeviceInfo.getDeviceWidth(), DeviceInfo.getDeviceHeight());
		bannerWidth = minWidth;
		bannerHeight = (int) (minWidth * 17f / 108f);
		rootLayout = new BannerRootLayout(mContext);
		rootLayout.setOnADWidgetClickListener(this);
		closeButton = new ImageView(mContext);
		iconView = new RoundImageView(mContext, DensityUtils.dp2px(mContext, 7.67f));
		titleView = new TextView(mContext);
		descView = new TextView(mContext);
		actionButton = new ActionButton(mContext);
		actionButton.setOnADWidgetClickListener(this);
		bannerImage = new BannerImageView(mContext);
		// All three clickable views report to onWidgetClick, which tells action-button clicks
		// apart by the view's type.
		bannerImage.setOnADWidgetClickListener(this);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
		rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(Color.WHITE);

		bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bannerImage.setLayoutParams(bannerParams);

		Bitmap closeBitmap = AssetsTool.getBitmap(mContext, "vivo_module_biz_ui_banner_close_bg_normal.png");

		closeButton.setImageBitmap(closeBitmap);
		int closeBtnSize = DensityUtils.dp2px(mContext, 20f);

		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);

		closeButton.setLayoutParams(closeButtonParams);
		// The click listener sits on this 40x30 dp container, so taps anywhere in it close the ad,
		// not only taps on the 20 dp icon.
		closeContainer = new LinearLayout(mContext);
		int closeLayoutWidth = DensityUtils.dp2px(mContext, 40f);
		int closeLayoutHeight = DensityUtils.dp2px(mContext, 30f);
		closeLayoutParams = new RelativeLayout.LayoutParams(closeLayoutWidth, closeLayoutHeight);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeContainer.setLayoutParams(closeLayoutParams);
		closeContainer.setGravity(Gravity.TOP);
		closeContainer.addView(closeButton);

		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int iconSize = DensityUtils.dp2px(mContext, 42.67f);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.leftMargin = DensityUtils.dp2px(mContext, 20f);
		iconView.setLayoutParams(iconParams);
		// The id lets the title and description use RIGHT_OF against this view.
		iconView.setId(iconViewId);

		// Default button art until an ad picks its own; a StateListDrawable uses the first entry
		// that matches, so the empty state set must come after the pressed entry or it would match
		// every state.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_pressed.png"));
		drawable.addState(new int[]{}, AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_normal.png"));
		actionButton.setBackgroundDrawable(drawable);

		int actionBtnWidth = DensityUtils.dp2px(mContext, 83.33f);
		int actionBtnHeight = DensityUtils.dp2px(mContext, 26.67f);
		RelativeLayout.LayoutParams actionBtnParams = new RelativeLayout.LayoutParams(actionBtnWidth, actionBtnHeight);
		actionBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		actionBtnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		actionBtnParams.rightMargin = DensityUtils.dp2px(mContext, 23.33f);
		actionButton.setLayoutParams(actionBtnParams);
		actionButton.setId(actionViewId);

		tagView = new TagView(mContext);
		// All eight corner radii are zero, so the tag's background has square corners.
		float[] rad = {0, 0, 0, 0, 0, 0, 0, 0};
		tagView.setBackgroundStyle(Color.parseColor("#26000000"), rad);
		tagView.setTextStyle(10, Color.WHITE);
		tagLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tagView.setLayoutParams(tagLayoutParams);

		titleView.setIncludeFontPadding(false);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.67f);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Title and description are both bounded between the icon and the action button; the
		// description sits lower only through its larger top margin.
		titleParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
		titleParams.addRule(RelativeLayout.LEFT_OF, actionViewId);
		titleParams.leftMargin = DensityUtils.dp2px(mContext, 6.67f);
		titleParams.topMargin = DensityUtils.dp2px(mContext, 11.67f);
		titleView.setLayoutParams(titleParams);

		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		descView.setIncludeFontPadding(false);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.67f);
		descView.setTextColor(Color.parseColor("#666666"));
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		descParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
		descParams.addRule(RelativeLayout.LEFT_OF, actionViewId);
		descParams.leftMargin = DensityUtils.dp2px(mContext, 6.67f);
		descParams.topMargin = DensityUtils.dp2px(mContext, 34.33f);
		descView.setLayoutParams(descParams);
		descView.setMaxLines(1);
		descView.setEllipsize(TextUtils.TruncateAt.END);

		// Children are added in drawing order: the full-size image goes first so the close
		// container, text, button and tag draw above it.
		rootLayout.addView(bannerImage);
		rootLayout.addView(closeContainer);
		rootLayout.addView(iconView);
		rootLayout.addView(actionButton);
		rootLayout.addView(titleView);
		rootLayout.addView(descView);
		rootLayout.addView(tagView);
		// The root stays GONE until an ad renders, so an attached banner shows nothing before its
		// first material.
		hideRootLayout();
	}

	private void hideRootLayout() {
		rootLayout.setVisibility(View.GONE);
	}

	/**
	 * Counterpart of showImageOnlyLayout for app-style ads: type 20 shows icon and text and hides
	 * the full-size image, and any other type shows only the image.
	 */
	private void showAdViews() {
		rootLayout.setVisibility(View.VISIBLE);
		if (currentAd.getMaterialType() == 20) {
			iconView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.VISIBLE);
			bannerImage.setVisibility(View.GONE);
		} else {
			iconView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			descView.setVisibility(View.GONE);
			bannerImage.setVisibility(View.VISIBLE);
		}
		if (6 == currentAd.getAdStyle()) {// 样式6下不展示跳转按钮
			actionButton.setVisibility(View.GONE);
		} else {
			actionButton.setVisibility(View.VISIBLE);
		}
		if (showClose) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks button art from the app's install state. An appointment ad shows appointment art until
	 * the appointment package is installed, then open art. Other app ads show download art until
	 * installed, then deeplink art if the deeplink has status 1, else open art. An rpk ad with an
	 * active deeplink overrides all of this. With no app info and no such rpk deeplink, the
	 * previous background stays.
	 */
	private void updateActionButton() {
		int materialType = currentAd.getMaterialType();
		NormalAppInfo normalAppInfo = currentAd.getNormalAppInfo();
		if (normalAppInfo != null) {
			Drawable drawable;
			if (currentAd.isAppointmentAd()) {
				if (!CommonHelper.isAppInstalled(mContext, normalAppInfo.getAppointmentPackage())) {
					//预约下载按钮
					if (20 == materialType) {
						drawable = AssetsTool.getStateListDrawable(mContext,
								AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_appointment_bg_normal.png"),
								AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_appointment_bg_pressed.png"));
					} else {
						drawable = AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_appointment_bg.png");
					}
					actionButton.setBackgroundDrawable(drawable);
				} else {
					if (20 == materialType) {
						//打开按钮
						drawable = AssetsTool.getStateListDrawable(mContext, AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_open_bg_normal.png"), AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_open_bg_pressed.png"));
					} else {
						drawable = AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_open_bg.png");
					}
					actionButton.setBackgroundDrawable(drawable);
				}
			} else if (!CommonHelper.isAppInstalled(mContext, normalAppInfo.getAppPackage())) {
				//下载
				if (20 == materialType) {
					// For type 20 the download state reuses the same click images that initViews
					// sets as the default.
					drawable = AssetsTool.getStateListDrawable(mContext,
							AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_normal.png"),
							AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_click_bg_pressed.png"));
				} else {
					drawable = AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_download_bg.png");
				}
				actionButton.setBackgroundDrawable(drawable);
			} else {

				Deeplink normalDeeplink = currentAd.getNormalDeeplink();
				if (normalDeeplink != null
						&& 1 == normalDeeplink.getStatus()) {
					setButtonBackground(materialType);
				} else {
					if (20 == materialType) {
						//打开按钮
						drawable = AssetsTool.getStateListDrawable(mContext, AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_open_bg_normal.png"), AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_open_bg_pressed.png"));
					} else {
						drawable = AssetsTool.getDrawable(mContext, "vivo_module_biz_ui_banner_open_bg.png");
					}
					actionButton.setBackgroundDrawable(drawable);
				}
			}
		}
		// Checked after the app branch, so for an rpk ad with an active deeplink this setting is
		// the one that remains.
		Deeplink deeplink = currentAd.getRpkDeeplink();
		boolean deeplinkStatus = deeplink != null && 1 == deeplink.getStatus();
		if (currentAd.isRpkAd()
				&& deeplinkStatus) {
			setButtonBackground(materialType);
		}
	}

	private void showImageOnlyLayout() {
		rootLayout.setVisibility(View.VISIBLE);
		bannerImage.setVisibility(View.VISIBLE);
		if (showClose) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		actionButton.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		descView.setVisibility(View.GONE);
	}

	/**
	 * closed is set so later ticks and any material download still in flight stop; removing the
	 * callback cancels the pending tick. The whole parent ViewGroup is emptied, not only the root
	 * layout.
	 */
	@Override
	public void destroy() {

		mReference = null;
		this.closed = true;
		ViewParent parent = rootLayout.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeAllViews();
		}
		MainHandlerManager.getInstance().getMainThreadHandler().removeCallbacks(refreshRunnable);
	}

	/**
	 * Same raise-only rule as updateRefreshSeconds; an already pending tick keeps its old delay,
	 * and the new value applies from the next visible tick.
	 */
	@Override
	public void setRefreshInterval(int seconds) {
		if (seconds > refreshSeconds) {
			refreshSeconds = seconds;
		}

	}

	/**
	 * Passes the click coordinates for currentAd to handleAdClick, marking it as a button click
	 * when the source view is an ActionButton.
	 */
	@Override
	public void onWidgetClick(View view, int x, int y, int rawX, int rawY, boolean isBtn) {

		VADLog.d("BannerAdImp", "ad click:" + rawX + " " + rawY + " " + x + " " + y);

		handleAdClick(currentAd, x, y, rawX, rawY, view instanceof ActionButton);
	}

	/**
	 * Only the first image URL is used, and its bitmap is read from the material cache. Missing
	 * material or a missing bitmap both report error 40219 and skip rescheduling; the loop keeps
	 * going on the tick that is already posted. App, rpk and appointment ads get the text layout,
	 * and all other ads get the image-only layout.
	 */
	@Override
	public void renderAd() {
		AdMaterial data = currentAd.getAdMaterial();
		if (data == null) {
			AdError error = new AdError(40219, "没有广告素材，建议重试", currentAd.getRequestID(), currentAd.getToken(), currentAd.getShowPriority());
			notifyLoadError(error);
			return;
		}

		Bitmap bitmap = MaterialHelper.from().getBitmap(data.getImageUrls().get(0));
		VADLog.d("BannerAdImp", "decode file url: " + data.getImageUrls().get(0));
		if (bitmap == null) {
			AdError error = new AdError(40219, "没有广告素材，建议重试", currentAd.getRequestID(), currentAd.getToken(), currentAd.getShowPriority());
			notifyLoadError(error);
		} else {
			String title = data.getTitle();
			String desc = data.getDescription();
			if (currentAd.isAppAd() || currentAd.isRpkAd() || currentAd.isAppointmentAd()) {
				showMaterial(bitmap, title, desc);
			} else {
				showImageOnly(bitmap);
			}
			showTagView(currentAd);
			// Restarts the countdown from this show, replacing the tick posted by the fetch.
			scheduleRefresh();
		}
	}

	public void reportErrorCode(int errorCode) {
		reportBannerError(currentAd, errorCode);
	}

	public void setAdPending(boolean adPending) {
		this.adPending = adPending;
	}

	/**
	 * Always returns the same root, which stays GONE until the first render.
	 */
	@Override
	public View getView() {
		VADLog.i("BannerAdImp", "getView, prepare add mRootLayout to banner view");
		return rootLayout;
	}

	/**
	 * Every finished request also clears adPending, after the base handling.
	 */
	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		adPending = false;
	}

	/**
	 * On each attach, unless closed, it registers the pre-draw reporter, fetches at once and
	 * starts the loop with a 5 s first tick. Detach reports the ad closed and unregisters the
	 * reporter, but leaves the pending refresh tick posted.
	 */
	protected void setupListeners() {

		rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				VADLog.d("BannerAdImp", "onViewAttachedToWindow");
				if (closed) {
					VADLog.d("BannerAdImp", "ad is closed, stop fetchAd!");
					return;
				}
				// Added here and removed on detach, so repeated attach and detach cycles keep a
				// single registration.
				rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
				fetchAd(3);
				MainHandlerManager.getInstance().getMainThreadHandler().removeCallbacks(refreshRunnable);
				MainHandlerManager.getInstance().getMainThreadHandler().postDelayed(refreshRunnable, 5 * 1000);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				VADLog.d("BannerAdImp", "onViewDetachedFromWindow");
				notifyAdClosed(currentAd);
				rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			}
		});
		// With feedback options, the ad closes only once the dialog reports a feedback choice;
		// with none, it closes at once. Either way, closed ends the refresh loop at its next tick.
		closeContainer.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View view) {
				if (currentAd.getFeedbacks() != null
						&& currentAd.getFeedbacks().size() > 0) {
					new FeedbackDialog(mContext)
							.setSourceAppend(mSourceAppend)
							.setAdItemData(currentAd)
							.setFeedbackListener(new FeedbackListener() {
								@Override
								public void onFeedback(String url) {
									closed = true;
									notifyAdClosed(currentAd);
								}
							}).show();
				} else {
					closed = true;
					notifyAdClosed(currentAd);
				}
			}
		});
	}

	/**
	 * Reports the failed request with the current request type, then notifies the callbacks unless
	 * closed.
	 */
	@Override
	protected void fetchADFailure(final AdError error) {
		VADLog.i("BannerAdImp", "===fetchADFailure===");
		reportAdRequestFailed(error, mReqType);
		notifyLoadError(error);
	}

	/**
	 * Only the first item is used. An empty list or a null first item gives 40218, and an item
	 * without material gives 40219 before any success is reported. Material and mark-logo
	 * downloads are both started here. Only material success swaps currentAd and signals a load; a
	 * logo failure is only logged.
	 */
	@Override
	protected void fetchADSuccess(List<ADItemData> data) {
		VADLog.i("BannerAdImp", "===fetchADSuccess===");
		if (data == null || data.size() == 0 || data.get(0) == null) {
			fetchADFailure(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
		} else {
			final ADItemData item = data.get(0);
			if (item.getAdMaterial() == null) {
				fetchADFailure(new AdError(40219, "没有广告素材，建议重试", item.getToken(), item.getShowPriority()));
				return;
			}
			reportAdRequestSuccess(item, mReqType);
			fetchADMaterial(item, new RequestTaskUtil.ADMaterialsLoadListener() {
				@Override
				public void onFail(AdError error, long costTime) {
					// Material failure reports the item with flag 0, and success below reports it
					// with 1; failure also sends the fixed event through reportAdEvent.
					ReportUtil.reportMaterialRequest("2", item, 0);
					notifyLoadError(translateMDLoadAdError(item, error));
					reportAdEvent(item);
				}

				@Override
				public void onSuccess(ADItemData data) {
					// A close during the download drops the result, so currentAd is not replaced.
					if (closed) {
						return;
					}
					// The old ad moves to previousAd before the swap so the next exposure report
					// can send its status.
					previousAd = currentAd;
					currentAd = item;

					AdConfig adConfig = currentAd.getAdConfig();
					if (adConfig != null) {
						bannerStyle = adConfig.getBannerStyle();
					}

					reportAdThirdPartyEvent(currentAd, Constants.AdEventType.LOADED);
					ReportUtil.reportMaterialRequest("2", item, 1);
					onAdLoaded();
					if (extendCallback != null) {
						extendCallback.onAdLoad(new ResponseBean().setMediaSource(ParserField.MediaSource.VIVO).setSuccess(true).setId(currentAd.getAdId()).setToken(currentAd.getToken()).setShowPriority(currentAd.getShowPriority()).setReqId(currentAd.getRequestID()));
					}
				}
			});
			VADLog.i("BannerAdImp", "is need fetch ad mark logo " + !TextUtils.isEmpty(item.getAdLogo()));
			if (!TextUtils.isEmpty(item.getAdLogo())) {
				fetchADMarkLogo(item, new RequestTaskUtil.ADMarkLogoLoadListener() {
					@Override
					public void onFail(AdError error) {
						VADLog.i("BannerAdImp", "banner ad download ad mark logo failed error code : " + error.getErrorCode());
						VADLog.i("BannerAdImp", "banner ad download ad mark logo failed error msg : " + error.getErrorMsg());
					}

					@Override
					public void onSuccess() {
						VADLog.i("BannerAdImp", "banner ad download ad mark logo success");
					}
				});
			}
		}
	}

	/**
	 * New params objects are built instead of changing the old ones, so the bottom rules from
	 * setLayoutBottom do not linger; the tag goes top-right and the close container top-left.
	 */
	public void setLayoutTop() {
		tagLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int closeLayoutWidth = DensityUtils.dp2px(mContext, 40f);
		int closeLayoutHeight = DensityUtils.dp2px(mContext, 30f);
		closeLayoutParams = new RelativeLayout.LayoutParams(closeLayoutWidth, closeLayoutHeight);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeContainer.setGravity(Gravity.TOP);
		tagView.setLayoutParams(tagLayoutParams);
		closeContainer.setLayoutParams(closeLayoutParams);
	}

	@Override
	protected int getAdType() {
		return 3;
	}

	public int getBannerStyle() {
		return bannerStyle;
	}

	public boolean isAdPending() {
		return adPending;
	}

	/**
	 * Exposure is reported only when both corner arrays hold at least two values, passing x and y
	 * of the left-top and right-bottom corners. The status-5 report for previousAd runs on every
	 * call, even when exposure was skipped.
	 */
	public void reportViewPosition() {

		int[] leftTop = DeviceInfo.getLeftTop(rootLayout);
		int[] rightBottom = DeviceInfo.getRightBottom(rootLayout);
		if (leftTop != null && leftTop.length > 1)
			if (rightBottom != null && rightBottom.length > 1)
				reportAdExposure(currentAd, leftTop[0], leftTop[1], rightBottom[0], rightBottom[1]);
		reportAdStatus(previousAd, 5);
	}

	/**
	 * Mirror of setLayoutTop with fresh params, so the top rules do not carry over; the tag goes
	 * bottom-right and the close container bottom-left, with its icon aligned to the bottom.
	 */
	public void setLayoutBottom() {
		tagLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int closeLayoutWidth = DensityUtils.dp2px(mContext, 40f);
		int closeLayoutHeight = DensityUtils.dp2px(mContext, 30f);
		closeLayoutParams = new RelativeLayout.LayoutParams(closeLayoutWidth, closeLayoutHeight);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeContainer.setGravity(Gravity.BOTTOM);
		tagView.setLayoutParams(tagLayoutParams);
		closeContainer.setLayoutParams(closeLayoutParams);
	}

	/**
	 * Replaces the fixed screen-derived width and 108:17 height with MATCH_PARENT on both axes,
	 * which also drops the CENTER_HORIZONTAL rule.
	 */
	public void fillRootLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(params);
	}

}
