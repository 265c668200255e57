/*
 * Runs the app's start-up path once in Robolectric and saves two screenshots instead of asserting
 * anything. It resolves the launcher activity from the package manager, builds it and snaps it. It
 * then takes the service start that activity queued, runs that service and sends screen-off.
 * Finally it builds the lock screen from the activity intent the service queued. Native graphics
 * mode and the fixed screen qualifiers give the views real pixels and a set size to draw into.
 */
package com.cyrero.ioslock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=StartApp), not part of the test run: opens the
 * launcher activity the manifest names, runs the service it starts, turns the screen off, opens
 * the lock screen the service asks for, and writes target/settings.png and target/lockscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so whichever activity the manifest marks as
		// launcher is the one built.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity settings = Robolectric.buildActivity(launcher, launch).setup().get();
		snap(settings, "target/settings.png");

		// Takes the start request the launcher activity queued and delivers that same intent to a
		// new service instance.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the screen-off broadcast, so the service's receiver can
		// queue the lock screen before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent lock = shadowOf(app).getNextStartedActivity();
		Activity locker = Robolectric.buildActivity(LockerActivity.class, lock).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		snap(locker, "target/lockscreen.png");
	}

	/**
	 * Advances a second of looper time so pending layout and delayed work run. It then draws the
	 * decor view into a bitmap of its laid-out size and writes it as PNG, a lossless format for
	 * which the quality 100 has no effect.
	 */
	private static void snap(Activity activity, String path) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + path + " (" + activity.getClass().getSimpleName() + ")");
	}
}
