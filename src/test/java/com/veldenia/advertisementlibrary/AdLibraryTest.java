/*
 * Exercises IdcAd and its two screens. MainActivity shows an ad background, a close button and a
 * link, and ExitAdActivity pages through exit-ad images fetched over HTTP. IdcAd keeps its data in
 * static fields, so each test sets what it needs, and the exit test empties its lists in finally
 * so later tests start without them. A listener records onExit and onAdFailed as strings in calls,
 * and the assertions compare the whole list, so the order and number of callbacks matter. Loads
 * and downloads run off the main thread, so tests wait on the serial executor or poll with await.
 */
package com.veldenia.advertisementlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 13 and 14: the ad and the exit ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdLibraryTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Each callback is stored with its flag, so a test can assert exactly which calls arrived and
	 * in what order.
	 */
	private final IdcAdListener listener = new IdcAdListener() {
		public void onExit(boolean exit) {
			calls.add("exit " + exit);
		}

		public void onAdFailed(boolean failed) {
			calls.add("failed " + failed);
		}
	};

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls in real time because the work runs on other threads. Each pass idles the main
		// looper so results posted back are delivered, and the last assert fails if the condition
		// is still false after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	private void installBrowser() {
		// Registers one activity that views https links and turns on activity checking. A link no
		// activity can handle then fails to start instead of being queued.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(app).checkActivities(true);
	}

	/**
	 * Encodes a blank image of the given size; the exit test tells images apart by width alone.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Test
	public void undecipheredFeedsEndInTheFailurePath() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With these two paths the loads end in one onAdFailed call with flag false, and exit ads
		// stay off.
		IdcAd ad = new IdcAd(host, "/feed.json", "/exit.json");
		ad.setOnAdListener(listener);
		// Queued behind both loads, so it runs once they are done.
		java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		// The latch is counted down only after the earlier tasks on the serial executor finish.
		// Idling the main looper afterwards runs the callbacks they posted before calls is
		// checked.
		assertTrue(loaded.await(10, java.util.concurrent.TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failed false"), calls);
		assertFalse(IdcAd.exitadshow);
		// With exitadshow false, showExitAd starts no activity.
		ad.showExitAd();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void exitAdPagesThroughItsAppsAndExits() throws Exception {
		final byte[][] images = {png(3, 1), png(1, 3)};
		// Port 0 lets the system pick a free port, which the base URL reads back. Each image is
		// served at its index with its exact byte length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (int i = 0; i < images.length; i++) {
			final byte[] image = images[i];
			server.createContext("/" + i + ".png", exchange -> {
				exchange.sendResponseHeaders(200, image.length);
				OutputStream body = exchange.getResponseBody();
				body.write(image);
				body.close();
			});
		}
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			IdcAd.exit_background.addAll(Arrays.asList(base + "/0.png", base + "/1.png"));
			IdcAd.exit_links.addAll(Arrays.asList("https://apps.example/first", "https://apps.example/second"));
			IdcAd.exit_pkgname.addAll(Arrays.asList("org.example.first", "org.example.second"));
			// The exit screen's confirm later reaches this listener, so setting it on a fresh
			// IdcAd is enough for ExitAdActivity to report to it.
			new IdcAd().setOnAdListener(listener);
			installBrowser();

			ExitAdActivity exitAd = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
			final ImageView image = (ImageView) exitAd.findViewById(R.id.ad_img);
			java.util.concurrent.Callable<Integer> width = () -> image.getDrawable() == null ? 0
					: ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
			// Widths 3 and 1 identify the two images. Next goes from the first to the second and
			// then wraps back to the first, and prev wraps from the first to the second.
			await(() -> width.call() == 3);
			exitAd.findViewById(R.id.next).performClick();
			await(() -> width.call() == 1);
			exitAd.findViewById(R.id.next).performClick();
			await(() -> width.call() == 3);
			exitAd.findViewById(R.id.prev).performClick();
			await(() -> width.call() == 1);

			// No store app is here to open the package's page, so its web link opens.
			exitAd.findViewById(R.id.download).performClick();
			// Download and a tap on the image both open the second app's link, matching the page
			// now shown.
			assertEquals("https://apps.example/second", shadowOf(app).getNextStartedActivity().getDataString());
			image.performClick();
			assertEquals("https://apps.example/second", shadowOf(app).getNextStartedActivity().getDataString());

			// Cancel finishes without any callback, while confirm on a new instance reports onExit
			// with true.
			exitAd.findViewById(R.id.cancel_exit).performClick();
			assertTrue(exitAd.isFinishing());
			assertTrue(calls.isEmpty());

			exitAd = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
			exitAd.findViewById(R.id.confirm_exit).performClick();
			assertTrue(exitAd.isFinishing());
			assertEquals(Arrays.asList("exit true"), calls);
		} finally {
			server.stop(0);
			IdcAd.exit_background.clear();
			IdcAd.exit_links.clear();
			IdcAd.exit_pkgname.clear();
		}
	}

	@Test
	public void adShowsItsBackgroundClosesAndOpensItsLink() {
		// These static fields are set before the activity is built, and the asserts below find
		// each of them on its screen.
		IdcAd.bg = new ColorDrawable(0xFF3949AB);
		IdcAd.cross_img = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		IdcAd.link = "https://apps.example/ad";
		IdcAd.orientation = Configuration.ORIENTATION_LANDSCAPE;
		installBrowser();

		MainActivity ad = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ORIENTATION_LANDSCAPE in IdcAd.orientation becomes a landscape orientation request on
		// the activity.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getRequestedOrientation());
		ImageView background = (ImageView) ad.findViewById(R.id.ad_background);
		assertSame(IdcAd.bg, background.getDrawable());
		background.performClick();
		assertEquals("https://apps.example/ad", shadowOf(app).getNextStartedActivity().getDataString());

		ImageView close = (ImageView) ad.findViewById(R.id.ad_close);
		// The close view shows the very bitmap set in cross_img, and clicking it finishes the ad.
		assertSame(IdcAd.cross_img, ((BitmapDrawable) close.getDrawable()).getBitmap());
		close.performClick();
		assertTrue(ad.isFinishing());
	}
}
