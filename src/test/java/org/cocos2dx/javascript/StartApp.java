package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The start command's host, not a test: it starts AppActivity as Android would, calls the entry
 * points as the game's JS would (ids from the system property ads), prints what the banner
 * shows and what the JS received, and saves the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so onCreate has set the static fields before the
        // entry points are called.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // These ids are the defaults when the ads property is absent. bannerId selects the
        // AdServer fixture.
        AppActivity.initAds(System.getProperty("ads", "{\"bannerId\":\"app\",\"rewardId\":\"reward\"}"));
        AppActivity.showBanner();
        // There is a fixed wait of about 3 s for the fetch and the images, with no check, so a
        // slower load prints an unfinished banner.
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The stub bridge logs every script, so this log shows what JS would have run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            System.out.println("JS received: " + item.msg);
        }
        // Native graphics mode makes draw produce real pixels in the saved PNG.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Only text views that are shown get printed, with their screen y, so the output shows
        // where the banner sits.
        if (view.isShown() && view instanceof TextView) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            System.out.println("banner shows \"" + ((TextView) view).getText() + "\" at y=" + at[1]);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
