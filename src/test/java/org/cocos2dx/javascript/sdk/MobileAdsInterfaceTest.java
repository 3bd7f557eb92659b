/*
 * Robolectric tests of the game-facing ad layer. They cover the activity's back press, how initAds
 * reads ids, how results reach the JS bridge, and the banner's show, hide and close path through
 * AppActivity's static entry points. The bridge logs each script under its own tag, so scripts()
 * joins those log lines and awaitScript pumps the main looper until a given script appears. A
 * local ad server, started once for the class, answers the banner requests by position id.
 */
package org.cocos2dx.javascript.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsInterfaceTest {
    private static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer(0);
        System.setProperty("mobilead.server", server.url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String scripts() {
        StringBuilder scripts = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.append(item.msg).append('\n');
        }
        return scripts.toString();
    }

    private static void awaitScript(String script) throws InterruptedException {
        // Polls at most 300 rounds of idling plus a 10 ms sleep, about 3 seconds in all.
        for (int i = 0; i < 300 && !scripts().contains(script); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(scripts(), scripts().contains(script));
    }

    @Test
    public void startThenBackPressFinishes() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Even with no ids configured, back press reaches the exit confirmation and finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initAdsNeedsBannerAndRewardIds() throws Exception {
        MobileAdsInterface ads = new MobileAdsInterface(Robolectric.buildActivity(AppActivity.class).setup().get());
        // All three ids are kept when both bannerId and rewardId are present.
        ads.initAds(new JSONObject("{\"bannerId\":\"b\",\"rewardId\":\"r\",\"iconId\":\"i\"}"));
        assertEquals("b r i", ads.mBannerId + " " + ads.mRewardId + " " + ads.mIconId);
        ads = new MobileAdsInterface(Robolectric.buildActivity(AppActivity.class).setup().get());
        // Without rewardId, the banner id is still set but iconId stays null.
        ads.initAds(new JSONObject("{\"bannerId\":\"b\",\"iconId\":\"i\"}"));
        assertEquals("b", ads.mBannerId);
        assertNull(ads.mIconId);
    }

    @Test
    public void sendResultReachesBridgeOnGlThreadInUsDigits() throws Exception {
        final MobileAdsInterface ads = new MobileAdsInterface(Robolectric.buildActivity(AppActivity.class).setup().get());
        // The Egyptian Arabic locale can format numbers with non-ASCII digits, yet the script must
        // still read 40218.
        Locale.setDefault(new Locale("ar", "EG"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called from a background thread to show the script is delivered through the main
                // looper, not run on the caller's thread.
                ads.sendResult("reward", 40218);
            }
        });
        thread.start();
        thread.join();
        // Nothing is logged yet when the thread ends; the script is posted and runs only once the
        // looper is idled.
        assertEquals("", scripts());
        awaitScript("native.m_rewardVideoCb(\"reward\", 40218)");
    }

    @Test
    public void showBannerAtBottomThenHideOrCloseRemovesIt() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initAds("{\"bannerId\":\"app\",\"rewardId\":\"r\"}");
        AppActivity.showBanner();
        // A successful banner load reaches JS as code 0 under the name "banner".
        awaitScript("native.m_rewardVideoCb(\"banner\", 0)");
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        View banner = layout.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The layout's bottom edge meets the content's bottom, because of its bottom gravity.
        assertEquals(content.getHeight(), layout.getBottom());
        AppActivity.hideBanner();
        // hideBanner destroys the banner, which leaves the layout empty.
        assertEquals(0, layout.getChildCount());
        AppActivity.initAds("{\"bannerId\":\"web\",\"rewardId\":\"r\"}");
        AppActivity.showBanner();
        // Two matching lines are awaited, since the first banner's script is still in the log.
        awaitScript("native.m_rewardVideoCb(\"banner\", 0)\nnative.m_rewardVideoCb(\"banner\", 0)");
        ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the web banner's close view fires onAdClosed, which hides the banner and
        // empties the layout.
        assertEquals(0, layout.getChildCount());
        AppActivity.initAds("{\"bannerId\":\"none\",\"rewardId\":\"r\"}");
        AppActivity.showBanner();
        // Position none has no ads, so the code 40218 reaches JS.
        awaitScript("native.m_rewardVideoCb(\"banner\", 40218)");
    }
}
