/*
 * Talks to the ad service over plain GET requests for ad lists, image downloads and reports. Each
 * public method submits a Task to one shared pool. Its work runs on a pool thread, then done runs
 * on the main thread through the main handler and turns the outcome into a listener call.
 * Downloaded images are decoded and stored in MaterialHelper by URL before onSuccess. The base URL
 * is read from FPSetting on every call.
 */
package com.vivo.mobilead.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;

import com.vivo.ad.model.ADItemData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.manager.FPSetting;
import com.vivo.mobilead.marterial.MaterialHelper;
import com.vivo.mobilead.util.MainHandlerManager;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.runnable.SafeRunnable;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The calls to the ad service. Each runs on a background thread and hands its result to the
 * listener on the main thread.
 */
public class RequestTaskUtil {
	/**
	 * A cached pool reuses idle threads and creates new ones with no upper bound, so a slow
	 * request does not hold up the others.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public interface ADRequestListener {
		void onSuccess(List<ADItemData> ads);

		void onFail(AdError error);
	}

	public interface ADMaterialsLoadListener {
		void onSuccess(ADItemData data);

		void onFail(AdError error, long costTime);
	}

	public interface ADMarkLogoLoadListener {
		void onSuccess();

		void onFail(AdError error);
	}

	/** Asks the ad service for the ads of a position. */
	public static void requestAds(String posId, final String requestId, int reqType, String sourceAppend, final ADRequestListener listener) {
		// Example: posId "p 1", reqType 2 and a null source give the base URL plus
		// "/ad?posId=p%201&reqId=", the id, and "&reqType=2".
		final String url = FPSetting.getServerUrl() + "/ad?posId=" + Uri.encode(posId) + "&reqId=" + requestId
				+ "&reqType=" + reqType + (sourceAppend == null ? "" : "&source=" + Uri.encode(sourceAppend));
		EXECUTOR.execute(new Task() {
			// Filled on the pool thread and read in done only after the post to the main thread;
			// after a failure it is never handed out.
			final List<ADItemData> ads = new ArrayList<>();

			@Override
			void work() throws Exception {
				// The body must be a JSON array of ad objects; any other shape throws and ends in
				// onFail.
				JSONArray array = new JSONArray(new String(get(url), "UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					ads.add(new ADItemData(array.getJSONObject(i), requestId));
				}
			}

			@Override
			void done(Exception e) {
				if (e == null) {
					listener.onSuccess(ads);
				} else {
					// The failure carries the request id but no token or priority.
					listener.onFail(new AdError(40210, "ad request failed: " + e, requestId, null, null));
				}
			}
		});
	}

	/** Downloads the ad's images into MaterialHelper. */
	public static void fetchMaterials(final ADItemData ad, final ADMaterialsLoadListener listener) {
		// costTime counts from this call, so it includes any wait for a pool thread.
		final long start = SystemClock.elapsedRealtime();
		EXECUTOR.execute(new Task() {
			@Override
			void work() throws Exception {
				// Stops at the first failed image, and images stored before it stay in
				// MaterialHelper. An ad without material throws here and ends in onFail.
				for (String url : ad.getAdMaterial().getImageUrls()) {
					download(url);
				}
			}

			@Override
			void done(Exception e) {
				if (e == null) {
					listener.onSuccess(ad);
				} else {
					// Carries no request id or token; BaseAd can fill them from the ad.
					listener.onFail(new AdError(40219, "material download failed: " + e, null, null), SystemClock.elapsedRealtime() - start);
				}
			}
		});
	}

	/** Downloads the ad's mark logo into MaterialHelper. */
	public static void fetchMarkLogo(final ADItemData ad, final ADMarkLogoLoadListener listener) {
		EXECUTOR.execute(new Task() {
			@Override
			void work() throws Exception {
				// A missing logo URL makes the URL constructor throw, so it ends in onFail.
				download(ad.getAdLogo());
			}

			@Override
			void done(Exception e) {
				if (e == null) {
					listener.onSuccess();
				} else {
					listener.onFail(new AdError(40219, "logo download failed: " + e, null, null));
				}
			}
		});
	}

	/** Sends a report; a failure is only logged. */
	public static void sendReport(final String url) {
		EXECUTOR.execute(new Task() {
			@Override
			void work() throws Exception {
				get(url);
			}

			@Override
			void done(Exception e) {
				if (e != null) {
					VADLog.e("RequestTaskUtil", "report failed: " + url, e);
				}
			}
		});
	}

	private static void download(String url) throws IOException {
		byte[] data = get(url);
		// decodeByteArray returns null for bytes that are not an image; the exception raised for
		// that makes the listener fail.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new IOException("not an image: " + url);
		}
		// Stored under the exact URL string that callers later pass to getBitmap.
		MaterialHelper.from().putBitmap(url, bitmap);
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each limit is 5000 ms, so a stalled server fails after about 5 s in either phase.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		// HttpURLConnection throws from getInputStream on HTTP error statuses, so those fail the
		// task too.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/** Runs work on a background thread, then done on the main thread with the error, if any. */
	private abstract static class Task extends SafeRunnable {
		/**
		 * Runs on the pool thread; any Exception it throws becomes the argument to done.
		 */
		abstract void work() throws Exception;

		abstract void done(Exception e);

		@Override
		public void safelyRun() {
			Exception error = null;
			try {
				work();
			} catch (Exception e) {
				error = e;
			}
			// Copied to a final local so the anonymous Runnable can capture it.
			final Exception result = error;
			// done is posted after every work call, with null on success; only Exceptions are
			// caught, so an Error thrown by work skips it.
			MainHandlerManager.getInstance().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					done(result);
				}
			});
		}
	}
}
