/*
 * Robolectric tests of the banner run against a local ad server that is started once for the
 * class. Its base URL goes into the mobilead.server system property, which the banner's requests
 * use. Each test attaches banners to a fresh activity and records both the callback events and the
 * codes passed to the extend callback. It then drives the main looper until the expected loads or
 * server reports arrive. Position ids such as app, web, none, nomaterial and broken choose which
 * stored answer the server returns.
 */
package com.vivo.ad.banner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdError;
import com.vivo.ad.view.TagView;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.util.ResponseBean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdImplTest {
	private static AdServer server;
	private ActivityController<Activity> controller;
	private RelativeLayout parent;
	/**
	 * Callback events in the order they fire, as short strings the assertions compare.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Codes from the extend callback, one per finished load; its size is how the tests count
	 * loads, and 0 marks success.
	 */
	private final List<Integer> codes = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the chosen one ends up in server.url.
		server = new AdServer(0);
		System.setProperty("mobilead.server", server.url);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Activity.class).setup();
		parent = new RelativeLayout(controller.get());
		controller.get().setContentView(parent);
		// The server is shared by every test in the class, so old reports are cleared to keep
		// awaitReport matching only this test's traffic.
		server.reports.clear();
	}

	private BannerAdImpl banner(BannerAdParams params) {
		BannerAdImpl banner = new BannerAdImpl(controller.get(), params, new AdCallback() {
			public void onAdReady() {
				events.add("ready");
			}

			public void onAdFailed(AdError error) {
				events.add("failed " + (error == null ? null : error.getErrorCode() + " " + error.getToken()));
			}

			public void onAdShow() {
				events.add("show");
			}

			public void onAdClick() {
				events.add("click");
			}

			public void onAdClosed() {
				events.add("closed");
			}
		});
		banner.setExtendCallback(new BaseAd.ExtendCallback() {
			public void onAdLoad(ResponseBean bean) {
				codes.add(bean.getCode());
			}
		});
		return banner;
	}

	/** Attaches a banner for the position and waits for its load. */
	private BannerAdImpl show(String posId) {
		BannerAdImpl banner = banner(new BannerAdParams(posId));
		parent.addView(banner.getView());
		// Waits for one more load than already recorded, so several banners can be shown one after
		// another in a single test.
		awaitLoads(codes.size() + 1);
		return banner;
	}

	private void awaitLoads(int count) {
		// Polls at most 300 rounds of about 10 ms each, roughly 3 seconds, before the assertion
		// below fails.
		for (int i = 0; i < 300 && codes.size() < count; i++) {
			idle();
		}
		// Checks for equality rather than at-least, so an unexpected extra load also fails.
		assertEquals(count, codes.size());
	}

	private void awaitReport(String part) {
		// Matches the part as a substring of the printed report list, so it may fall anywhere
		// inside any single report query.
		for (int i = 0; i < 300 && !server.reports.toString().contains(part); i++) {
			idle();
		}
		assertTrue(part + " in " + server.reports, server.reports.toString().contains(part));
	}

	private static void idle() {
		// Runs whatever is queued on the main looper, then sleeps so work on other threads has
		// time to post its results.
		shadowOf(getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void idleFor(int seconds) {
		// Advances the looper's clock and runs the delayed tasks that fall due, such as refresh
		// ticks, without waiting in real time.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static View child(BannerAdImpl banner, int index) {
		return ((ViewGroup) banner.getView()).getChildAt(index);
	}

	private static int color(View view) {
		// Samples the background's current drawable state, which must be a BitmapDrawable, so a
		// stateful background reports the color actually shown.
		return ((BitmapDrawable) view.getBackground().getCurrent()).getBitmap().getPixel(2, 2);
	}

	private static void tap(View view) {
		// A down then an up at (5, 6) counts as a click, and these coordinates appear in the click
		// report as x=5&y=6.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
	}

	@Test
	public void appAdShowsIconTextTagAndButtonForInstallState() {
		BannerAdImpl banner = show("app");
		assertEquals(List.of(0), codes);
		// For an app ad the large image at index 0 is hidden, and children 2 to 6 are the icon,
		// button, title, description and tag.
		assertEquals(View.GONE, child(banner, 0).getVisibility());
		assertNotNull(((ImageView) child(banner, 2)).getDrawable());
		assertEquals("Puzzle I", ((TextView) child(banner, 4)).getText().toString());
		assertEquals("Match three gem", ((TextView) child(banner, 5)).getText().toString());
		TagView tag = (TagView) child(banner, 6);
		assertEquals("Ad Game", ((TextView) tag.getChildAt(1)).getText().toString());
		assertNotNull(((ImageView) tag.getChildAt(0)).getDrawable());
		assertEquals(Color.parseColor("#2e8b57"), color(child(banner, 3)));
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.puzzle";
		// Installing the ad's package and rendering again turns the button from #2e8b57 to
		// #1e6fd9, so renderAd reads the install state on each call.
		shadowOf(controller.get().getPackageManager()).installPackage(app);
		banner.renderAd();
		assertEquals(Color.parseColor("#1e6fd9"), color(child(banner, 3)));
	}

	@Test
	public void imageAdShowsImageAlone() {
		BannerAdImpl banner = show("web");
		assertNotNull(((ImageView) child(banner, 0)).getDrawable());
		// Children 2 to 5, the icon, button, title and description, are all hidden for an image
		// ad.
		for (int i = 2; i < 6; i++) {
			assertEquals(View.GONE, child(banner, i).getVisibility());
		}
	}

	@Test
	public void loadFailuresReachCallbackAndExtendCallback() {
		show("none");
		show("nomaterial");
		show("broken");
		// Position none gives 40218, while nomaterial and broken give 40219. The error token is
		// null only when no ad came back.
		assertEquals(List.of(40218, 40219, 40219), codes);
		assertEquals(List.of("failed 40218 null", "failed 40219 tok-empty", "failed 40219 tok-broken"), events);
		// A broken material is reported as a material step, plus an event that carries the ad's
		// token as traceId.
		awaitReport("type=material&step=2&adId=broken-1&token=tok-broken");
		awaitReport("type=event&traceId=tok-broken");
		BannerAdImpl banner = show("none");
		// A direct failure with a null error gives code 40215. After destroy, the same call adds
		// nothing and the count stays at 5.
		banner.fetchADFailure(null);
		assertEquals(40215, (int) codes.get(4));
		banner.destroy();
		banner.fetchADFailure(null);
		assertEquals(5, codes.size());
	}

	@Test
	public void refreshLoopKeepsLargestIntervalAndWaitsWhileUnfocused() {
		// The params ask for 60 s and the setter for 20 s. The second load comes 30 s after the
		// first, and later loads wait the larger interval of 60 s.
		BannerAdImpl banner = banner(new BannerAdParams("app").setRefreshIntervalSeconds(60));
		banner.setRefreshInterval(20);
		parent.addView(banner.getView());
		awaitLoads(1);
		idleFor(30);
		awaitLoads(2);
		String requestId = banner.mRequestID;
		// 59 s after the second load the request id is unchanged, and the 60th second brings the
		// third load.
		idleFor(59);
		assertEquals(requestId, banner.mRequestID);
		idleFor(1);
		awaitLoads(3);
		requestId = banner.mRequestID;
		// No request is made during 60 s in the paused state, but one arrives within 5 s of
		// resuming.
		controller.pause();
		idleFor(60);
		assertEquals(requestId, banner.mRequestID);
		controller.resume();
		idleFor(5);
		awaitLoads(4);
		// A failed refresh fetch still posts the next tick.
		System.setProperty("mobilead.server", "http://localhost:1");
		// Port 1 on localhost makes this tick's fetch fail. The fifth and sixth loads that follow
		// show the loop is still running afterwards.
		idleFor(60);
		System.setProperty("mobilead.server", server.url);
		awaitLoads(5);
		idleFor(60);
		awaitLoads(6);
	}

	@Test
	public void clickOpensStorePageOrWebLinkAndReports() {
		BannerAdImpl banner = show("app");
		// Tapping an app ad's button opens the store page for its package and reports the tap with
		// button=true and its coordinates.
		tap(child(banner, 3));
		assertEquals("market://details?id=com.example.puzzle",
				shadowOf(controller.get()).getNextStartedActivity().getDataString());
		awaitReport("type=click&adId=app-1&token=tok-app&button=true&x=5&y=6");
		banner = show("web");
		// For a web ad, tapping the image opens the landing URL from the server's answer.
		tap(child(banner, 0));
		assertEquals(server.url + "/landing", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		// Each of the two taps fired onAdClick exactly once.
		assertEquals(2, Collections.frequency(events, "click"));
	}

	@Test
	public void closeAtOnceOrAfterFeedbackChoice() {
		// A web ad closes at once from the close view at index 1. An app ad first opens a feedback
		// dialog.
		child(show("web"), 1).performClick();
		assertEquals("closed", events.get(events.size() - 1));
		events.clear();
		child(show("app"), 1).performClick();
		assertFalse(events.contains("closed"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The app ad closes only after an item is picked; item 1 is reported with the URL ending
		// in /feedback/2.
		assertTrue(events.contains("closed"));
		awaitReport("type=feedback&adId=app-1&url=" + server.url + "/feedback/2");
	}

	@Test
	public void destroyEmptiesParentAndStopsLoop() {
		BannerAdImpl banner = show("app");
		// An unrelated view is added so the check shows destroy empties the whole parent, not just
		// the banner's own view.
		parent.addView(new View(controller.get()));
		String requestId = banner.mRequestID;
		banner.destroy();
		assertEquals(0, parent.getChildCount());
		assertTrue(events.contains("closed"));
		// Two minutes pass without a new request id, which shows the refresh loop stopped.
		idleFor(120);
		assertEquals(requestId, banner.mRequestID);
	}

	@Test
	public void exposureOnceAndReplacedAdStatusReported() {
		show("app");
		idleFor(1);
		idleFor(1);
		// Two one-second ticks still yield a single show event, so exposure is reported once per
		// ad.
		assertEquals(1, Collections.frequency(events, "show"));
		awaitReport("type=exposure&adId=app-1&token=tok-app&area=0,");
		// 28 more seconds bring the total to 30 s, the first refresh. The replaced ad is then
		// reported with status 5, alongside the new request and a thirdParty event.
		idleFor(28);
		awaitLoads(2);
		idleFor(1);
		awaitReport("type=status&adId=app-1&token=tok-app&status=5");
		awaitReport("type=request&posId=app");
		awaitReport("type=thirdParty&adId=app-1&token=tok-app&event=1");
	}

	@Test
	public void layoutCallsMoveCloseAndTagAndFillParent() {
		BannerAdImpl banner = banner(new BannerAdParams("app"));
		ViewGroup.LayoutParams root = banner.getView().getLayoutParams();
		assertEquals(320, root.width);
		// Before it is attached, the root is 320 wide and 320 * 17 / 108 tall, which is 5440 / 108
		// = 50 in integer division.
		assertEquals(320 * 17 / 108, root.height);
		// setLayoutBottom moves the tag at index 6 to the parent's bottom and bottom-aligns the
		// contents of the close group at index 1.
		banner.setLayoutBottom();
		int[] rules = ((RelativeLayout.LayoutParams) child(banner, 6).getLayoutParams()).getRules();
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(Gravity.BOTTOM, ((LinearLayout) child(banner, 1)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		// setLayoutTop moves the close group back to the top.
		banner.setLayoutTop();
		rules = ((RelativeLayout.LayoutParams) child(banner, 1).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// fillRootLayout widens the root to match its parent.
		banner.fillRootLayout();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.getView().getLayoutParams().width);
	}
}
