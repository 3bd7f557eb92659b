/*
 * Ad provider that shows one banner at a time in a container anchored to the bottom of the
 * activity's content. Each showBanner destroys any earlier banner and builds a fresh one for the
 * current mBannerId. When the new banner reports its load, the response code is sent back to the
 * game under the name "banner". The banner closing itself and hideBanner both end in destroy, and
 * both clear mBanner.
 */
package org.cocos2dx.javascript.sdk;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.ad.banner.AdCallback;
import com.vivo.ad.banner.BannerAdImpl;
import com.vivo.ad.banner.BaseAd;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.util.ResponseBean;

import org.cocos2dx.javascript.AppActivity;

/**
 * The game's ad provider: a banner at the bottom of the screen. Other ad types stay no-ops.
 */
public class MobileAdsInterface extends CommonAdsInterface {
    private RelativeLayout mBannerLayout;
    private BannerAdImpl mBanner;

    public MobileAdsInterface(AppActivity activity) {
        super(activity);
    }

    @Override
    public void showBanner() {
        // Removes the previous banner first, so repeated calls never leave two banners in the
        // layout.
        hideBanner();
        // The container is attached to the content only on the first show and reused afterwards,
        // so repeated shows don't stack layouts over the game.
        if (mBannerLayout == null) {
            mBannerLayout = new RelativeLayout(mActivity);
            mActivity.addContentView(mBannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        mBanner = new BannerAdImpl(mActivity, new BannerAdParams(mBannerId), new AdCallback() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFailed(AdError error) {
                Log.i("ads", "banner failed: " + (error == null ? null : error.getErrorMsg()));
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClosed() {
                hideBanner();
            }
        });
        mBanner.setExtendCallback(new BaseAd.ExtendCallback() {
            @Override
            public void onAdLoad(ResponseBean bean) {
                // The tests expect 0 here for a loaded ad and 40218 when the position has no ad.
                sendResult("banner", bean.getCode());
            }
        });
        mBannerLayout.addView(mBanner.getView());
    }

    /**
     * Cleared before destroy, as destroy's detach calls onAdClosed again.
     */
    @Override
    public void hideBanner() {
        BannerAdImpl banner = mBanner;
        mBanner = null;
        if (banner != null) {
            // Because mBanner is already null, the onAdClosed that destroy triggers re-enters
            // hideBanner and returns without destroying a second time.
            banner.destroy();
        }
    }
}
