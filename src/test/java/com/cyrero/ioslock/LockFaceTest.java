/*
 * Robolectric tests of the lock face. Each test first sets up state through preferences, the
 * shadow package manager or shadow system services, then opens a LockerActivity, mostly through
 * TestSupport.openLocker. The tests drive the locker with broadcasts, clicks and touches, and
 * check the visibilities, the text, and which drawable resource each image was created from. Tests
 * that need a lifecycle step use an ActivityController directly, and settle lets posted work run
 * before the checks.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.app;
import static com.cyrero.ioslock.TestSupport.nextStarted;
import static com.cyrero.ioslock.TestSupport.openLocker;
import static com.cyrero.ioslock.TestSupport.prefs;
import static com.cyrero.ioslock.TestSupport.settle;
import static com.cyrero.ioslock.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Jobs 5 to 7: the lock face, the action center and the camera button. */
@RunWith(RobolectricTestRunner.class)
public class LockFaceTest {

	/**
	 * Returns the resource id that the view's current drawable was created from, which tells the
	 * on and off images apart.
	 */
	private static int image(LockerActivity locker, int id) {
		return shadowOf(((ImageView) locker.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int visibility(LockerActivity locker, int id) {
		return locker.findViewById(id).getVisibility();
	}

	@Test
	public void batteryShowsPercentAndChargeMark() {
		LockerActivity locker = openLocker();
		// A level of 50 out of 100 while plugged into AC must give "50%", a visible charge mark,
		// and a clip level of 50 * 100 = 5000.
		locker.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		settle();
		assertEquals("50%", ((TextView) locker.findViewById(R.id.battery_percent)).getText().toString());
		assertEquals(View.VISIBLE, visibility(locker, R.id.battery_charge));
		assertEquals(5000, ((ImageView) locker.findViewById(R.id.battery_image)).getDrawable().getLevel());

		// A level of 40 out of 200 gives 40 * 100 / 200 = 20%. Without EXTRA_PLUGGED the receiver
		// reads 0, so the charge mark is hidden.
		locker.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 200));
		settle();
		assertEquals("20%", ((TextView) locker.findViewById(R.id.battery_percent)).getText().toString());
		assertEquals(View.GONE, visibility(locker, R.id.battery_charge));
	}

	@Test
	public void clockFollowsTheHourSetting() {
		// The minute can change between reading the time and opening the locker, so the text
		// formatted just before or just after is accepted.
		for (String hours : new String[] {"24", "12"}) {
			// Sets the system 12/24-hour setting that DateFormat.is24HourFormat reads for the
			// clock.
			android.provider.Settings.System.putString(app().getContentResolver(), android.provider.Settings.System.TIME_12_24, hours);
			String before = DateFormat.format(hours.equals("24") ? "HH:mm" : "h:mm", System.currentTimeMillis()).toString();
			LockerActivity locker = openLocker();
			String after = DateFormat.format(hours.equals("24") ? "HH:mm" : "h:mm", System.currentTimeMillis()).toString();
			String shown = ((TextView) locker.findViewById(R.id.digitalClock1)).getText().toString();
			assertTrue(hours + "h clock shows " + shown, shown.equals(before) || shown.equals(after));
		}
	}

	@Test
	public void welcomeTextAndStatusBarFollowTheirSettings() {
		// With welcome on, the custom message must be shown. With notification_bar true, the
		// locker must hide its own notification view.
		prefs().edit().putBoolean("welcome", true).putString("welcome_message", "Hello Ann").putBoolean("notification_bar", true).commit();
		LockerActivity locker = openLocker();
		TextView welcome = (TextView) locker.findViewById(R.id.welcome);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertEquals("Hello Ann", welcome.getText().toString());
		assertEquals(View.GONE, visibility(locker, R.id.notification));
	}

	@Test
	public void togglesSwitchWifiAndRinger() {
		WifiManager wifi = app().getSystemService(WifiManager.class);
		AudioManager audio = app().getSystemService(AudioManager.class);
		// Starts with Wi-Fi on and a normal ringer so the first images can be checked as on and
		// off.
		wifi.setWifiEnabled(true);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		LockerActivity locker = openLocker();
		assertEquals(R.drawable.wifi_btn_on, image(locker, R.id.action_wifi));
		assertEquals(R.drawable.silent_btn_off, image(locker, R.id.silent));

		// Each press must flip the real Wi-Fi state and the button image, and the status bar's
		// wifi icon goes from shown to gone and back.
		locker.findViewById(R.id.action_wifi).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi_btn_off, image(locker, R.id.action_wifi));
		assertEquals(View.GONE, visibility(locker, R.id.wifi));
		locker.findViewById(R.id.action_wifi).performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi_btn_on, image(locker, R.id.action_wifi));
		assertEquals(View.VISIBLE, visibility(locker, R.id.wifi));

		// The silent button switches the ringer between SILENT and NORMAL, and its image follows.
		locker.findViewById(R.id.silent).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.silent_btn_on, image(locker, R.id.silent));
		locker.findViewById(R.id.silent).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.silent_btn_off, image(locker, R.id.silent));
	}

	@Test
	public void closingTheLockScreenLetsGoOfTorchAndSignal() {
		// Reports a camera flash, so pressing the torch opens a Camera that the test can then
		// check.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class).setup().windowFocusChanged(true);
		settle();
		LockerActivity locker = controller.get();
		locker.findViewById(R.id.flash).performClick();
		// The locker's page 1 fragment is found by the tag that FragmentPagerAdapter gives its
		// pages, "android:switcher:" followed by the pager id and the position.
		Camera torch = ((LockScreenFragment) locker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")).camera;
		ImageView bar = (ImageView) locker.findViewById(R.id.signal1);
		controller.destroy();
		// After destroy, the torch camera must be released. A later signal change must not reach
		// the bars: -89 would light all five, yet bar one stays at signal_off.
		assertTrue(shadowOf(torch).isReleased());
		shadowOf(locker.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build())).build());
		assertEquals(R.drawable.signal_off, shadowOf(bar.getDrawable()).getCreatedFromResId());
	}

	/** The camera while another app holds it. */
	@Implements(Camera.class)
	public static class HeldCamera {
		/**
		 * Camera.open fails as it does when another app holds the camera; the press must complete
		 * without throwing.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = HeldCamera.class)
	public void torchPressWhileTheCameraIsHeldDoesNotCrash() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		openLocker().findViewById(R.id.flash).performClick();
	}

	@Test
	public void arrowsOpenAndCloseTheActionCenter() {
		LockerActivity locker = openLocker();
		// The up arrow shows the action center. The slide text becomes INVISIBLE, which keeps its
		// space in the layout.
		locker.findViewById(R.id.up_arrow).performClick();
		assertEquals(View.VISIBLE, visibility(locker, R.id.action_center));
		assertEquals(View.INVISIBLE, visibility(locker, R.id.slide_text));
		locker.findViewById(R.id.down_arrow).performClick();
		// Posted work must run before the down arrow's result, everything hidden and the slide
		// text back, can be checked.
		settle();
		assertEquals(View.GONE, visibility(locker, R.id.action_center));
		assertEquals(View.GONE, visibility(locker, R.id.action_layout));
		assertEquals(View.VISIBLE, visibility(locker, R.id.slide_text));
	}

	@Test
	public void withPasscodeTheUpArrowGoesToThePinPad() {
		// With a passcode set, the up arrow moves the shared pager to the pin pad on page 0
		// instead of opening the action center.
		prefs().edit().putBoolean("set_password", true).putString("password", "1234").commit();
		LockerActivity locker = openLocker();
		locker.findViewById(R.id.up_arrow).performClick();
		assertEquals(0, LockerActivity.pager.getCurrentItem());
		assertEquals(View.GONE, visibility(locker, R.id.action_center));
	}

	/** Drags the camera button from the bottom to the top of the screen. */
	private static Intent dragCameraUp(LockerActivity locker) {
		View camera = locker.findViewById(R.id.camera);
		int height = locker.getResources().getDisplayMetrics().heightPixels;
		// Starts 20 pixels above the bottom edge. A move to mid-screen must start nothing; only
		// the moves near the top may start an activity.
		touch(camera, MotionEvent.ACTION_DOWN, height - 20);
		touch(camera, MotionEvent.ACTION_MOVE, height / 2);
		assertEquals(null, nextStarted());
		touch(camera, MotionEvent.ACTION_MOVE, 20);
		touch(camera, MotionEvent.ACTION_MOVE, 10);
		return nextStarted();
	}

	@Test
	public void cameraButtonDraggedUpOpensTheCamera() {
		Intent started = dragCameraUp(openLocker());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
		// Exactly one start per drag: after the one returned, no other is queued.
		assertEquals(null, nextStarted());
	}

	@Test
	public void cameraButtonOpensTheFavouriteAppOrTheStore() {
		// With app_enabled off and no favourite package installed, the drag opens a link with the
		// market scheme.
		prefs().edit().putBoolean("app_enabled", false).commit();
		assertEquals("market", dragCameraUp(openLocker()).getData().getScheme());

		ComponentName favourite = new ComponentName("com.example.notes", "com.example.notes.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = favourite.getPackageName();
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(favourite);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(favourite, launcher);
		// Once the stored package has a launcher activity, the same drag starts that exact
		// component.
		prefs().edit().putString("package", favourite.getPackageName()).commit();
		assertEquals(favourite, dragCameraUp(openLocker()).getComponent());
	}

	@Test
	public void signalBarsFollowTheStrength() {
		LockerActivity locker = openLocker();
		TelephonyManager telephony = locker.getSystemService(TelephonyManager.class);
		int[] bars = {R.id.signal1, R.id.signal2, R.id.signal3, R.id.signal4, R.id.signal5};
		// asu = (rssi + 113) / 2: 99 is unknown, then 4, 5, 7, 10 and 12.
		int[][] cases = {{99, 0}, {-105, 1}, {-103, 2}, {-99, 3}, {-93, 4}, {-89, 5}};
		for (int[] c : cases) {
			// An rssi of 99 stands for the unknown case here, so a default GSM strength is built
			// without an rssi, and it must light no bars.
			CellSignalStrength gsm = c[0] == 99 ? CellSignalStrengthGsmBuilder.newBuilder().build()
					: CellSignalStrengthGsmBuilder.newBuilder().setRssi(c[0]).build();
			shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
					.setCellSignalStrengths(Collections.singletonList(gsm)).build());
			for (int i = 0; i < bars.length; i++) {
				// Bar i must be lit only when i is below the expected count; for example, -99
				// lights bars 0 to 2 and leaves 3 and 4 off.
				assertEquals("rssi " + c[0] + " bar " + i, i < c[1] ? R.drawable.signal_on : R.drawable.signal_off, image(locker, bars[i]));
			}
		}
	}
}
