/*
 * The game's activity, which creates the banner ad provider when it is created and exposes the
 * static entry points the game calls. initAds parses a JSON string of ids and hands it to the
 * provider. showBanner and hideBanner post their work to the UI thread, so the game can call them
 * from any thread. Back press is routed through the provider, and the activity finishes only when
 * the exit is confirmed.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.javascript.sdk.CommonAdsInterface;
import org.cocos2dx.javascript.sdk.CommonExitInterface;
import org.cocos2dx.javascript.sdk.MobileAdsInterface;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The game's activity. The static methods are what the game's JS calls through the engine.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sActivity;
    private static CommonAdsInterface sAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept statically so the static entry points can reach the last created activity and
        // provider. Any entry point called before onCreate has run finds these null.
        sActivity = this;
        sAds = new MobileAdsInterface(this);
    }

    public static void initAds(String json) {
        try {
            // A malformed JSON string, or any failure inside the provider, is logged under "Ads"
            // instead of being thrown back to the caller.
            sAds.initAds(new JSONObject(json));
        } catch (Exception e) {
            Log.e("Ads", e.toString());
        }
    }

    public static void showBanner() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sAds.showBanner();
            }
        });
    }

    public static void hideBanner() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sAds.hideBanner();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // onExitCancel does nothing, so the game keeps running when the exit is declined.
        sAds.onBackPressed(new CommonExitInterface() {
            @Override
            public void onExitConfirm() {
                finish();
            }

            @Override
            public void onExitCancel() {
            }
        });
    }
}
