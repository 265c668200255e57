/*
 * Checks in Robolectric how LockService is started and stopped. The settings screen and the boot
 * broadcast start it according to the cb_enable preference. A screen-off broadcast makes the
 * running service open LockerActivity in a new task. Destroying the service queues a start of it
 * again, and a ringing call stops it until the phone goes idle. The helpers pop entries from the
 * application's queues of started services and activities one at a time, so a test clears a queue
 * before an action to keep earlier starts out of its check.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.app;
import static com.cyrero.ioslock.TestSupport.clickRow;
import static com.cyrero.ioslock.TestSupport.nextStarted;
import static com.cyrero.ioslock.TestSupport.prefs;
import static com.cyrero.ioslock.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 2: the service that opens the lock screen, and what starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

	/**
	 * Pops the next queued service start and returns its class name, or null when the queue is
	 * empty, so each call consumes one entry.
	 */
	private static String nextStartedService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * The broadcast is delivered through the main looper, so settle runs that looper before the
	 * test reads what the receiver started.
	 */
	private static void screenOff() {
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settle();
	}

	@Test
	public void screenOffOpensLockScreenWhileSettingsKeepLockOn() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(LockService.class.getName(), nextStartedService());
		// Two start commands leave one receiver, so one screen-off asks once.
		ServiceController<LockService> service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).startCommand(0, 2);

		screenOff();
		Intent lock = nextStarted();
		assertEquals(LockerActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(nextStarted());

		// Unticking the row starts the service again, which reads the new value.
		shadowOf(app()).clearStartedServices();
		// Clicking the checkbox row flips cb_enable from its default true to false. The service is
		// then queued to start again.
		clickRow(settings, settings.findPreference("cb_enable"));
		assertFalse(prefs().getBoolean("cb_enable", true));
		assertEquals(LockService.class.getName(), nextStartedService());
		// Delivering a start command by hand runs it on the existing service instance, so the next
		// screen-off must open nothing now that cb_enable is false.
		service.startCommand(0, 2);
		screenOff();
		assertNull(nextStarted());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenEnabled() {
		// commit writes before it returns, so the boot receiver sees the value at once: with false
		// nothing starts, and with true the service does.
		prefs().edit().putBoolean("cb_enable", false).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertNull(nextStartedService());

		prefs().edit().putBoolean("cb_enable", true).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(LockService.class.getName(), nextStartedService());
	}

	@Test
	public void destroyBroadcastRestartsTheService() {
		ServiceController<LockService> service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
		shadowOf(app()).clearStartedServices();
		service.destroy();
		settle();
		assertEquals(LockService.class.getName(), nextStartedService());
		// The destroyed service no longer follows calls.
		shadowOf(service.get().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void callStopsTheServiceAndIdleStartsItAgain() {
		LockService service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
		shadowOf(app()).clearStartedServices();
		TelephonyManager telephony = service.getSystemService(TelephonyManager.class);

		// Ringing makes the service stop itself without queuing a new start; going idle then
		// queues a fresh start.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(nextStartedService());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(LockService.class.getName(), nextStartedService());
	}
}
