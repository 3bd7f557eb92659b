/*
 * Holds ad unit IDs read from a JSON config and offers empty show, hide and load hooks for
 * subclasses to override. initAds must run before any ID field is read. sendResult reports an ad
 * outcome back to JavaScript on the GL thread.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class CommonAdsInterface {

    protected Activity mActivity;

    protected String mInterstitialId=null;
    protected String mRewardId=null;
    protected String mBannerId=null;
    protected String mIconId=null;
    protected String mImageId=null;
    protected String mNativeExpressId=null;

    protected CommonAdsInterface(AppActivity activity) {
        mActivity = activity;
    }

    public void initAds(JSONObject params) {
        try {
            Log.i("ads","initAds"+ params.toString());
            // bannerId and rewardId are required, since getString throws when they are absent. The
            // catch then skips every later assignment, so a missing bannerId leaves rewardId and
            // all optional IDs null.
            mBannerId = params.getString("bannerId");
            if (params.has("interstitialId"))
                mInterstitialId = params.getString("interstitialId");
            mRewardId = params.getString("rewardId");

            if (params.has("iconId"))
                mIconId = params.getString("iconId");
            if (params.has("imageId"))
                mImageId=params.getString("imageId");
            if (params.has("nativeExpressId"))
                mNativeExpressId=params.getString("nativeExpressId");
        } catch (Exception e) { Log.e("Ads", e.toString()); }
    }



    public void isRewardVideoLoaded(){
    }
    public void showRewardVideo() {
    }
    public void showInterstitial() {
    }
    public void showIconAds() {
        Log.i("dzf","CommonAdsInterface showIconAds");
    }
    public void showImageAd(){
    }
    public void hideIconAds() {
        Log.i("dzf","CommonAdsInterface hideIconAds");
    }
    public void showBanner(){}
    public void hideBanner(){}

    /**
     * The default asks for no confirmation: it calls onExitConfirm at once and never calls
     * onExitCancel.
     */
    public void onBackPressed(final CommonExitInterface exitInterface) {
        exitInterface.onExitConfirm();
    }
    public void showNativeExpress(boolean bannerTop){
    }
    public void hideNativeExpress() {
    }
    /**
     * The cast holds because the constructor only accepts an AppActivity. For example, adType
     * "reward" with code 1 runs native.m_rewardVideoCb("reward", 1); Locale.US keeps %d in ASCII
     * digits.
     */
    protected void sendResult(final String adType, final int code) {
        ((AppActivity)mActivity).runOnGLThread(new Runnable() {
            @Override public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format(Locale.US, "native.m_rewardVideoCb(\"%s\", %d)", adType, code));
            }
        });
    }
}
