/*
 * Shared helpers for the app's Robolectric tests. They reach the application and its default
 * preferences, run the main looper forward, pop the next started activity and open a focused lock
 * screen. They also record media sources, send touches and click preference rows. sounds is static
 * and lives across tests, so a test that inspects it must call recordSounds first.
 */
package com.cyrero.ioslock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared steps of the app's tests. */
final class TestSupport {

	/** The data sources the app asked the media player to play since recordSounds(). */
	static final List<DataSource> sounds = new ArrayList<DataSource>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * Runs every main-looper task due within the next second of simulated time, which covers
	 * posted work and short delays.
	 */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static LockerActivity openLocker() {
		// Every device has a brightness setting; Robolectric starts without one.
		android.provider.Settings.System.putInt(app().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 120);
		// windowFocusChanged(true) tells the activity its window has focus, as on a real screen,
		// and settle then runs whatever that posted.
		LockerActivity locker = Robolectric.buildActivity(LockerActivity.class).setup().windowFocusChanged(true).get();
		settle();
		return locker;
	}

	static void recordSounds() {
		sounds.clear();
		// Records each source a shadow media player is given. Returning media info of 150 ms with
		// no preparation delay lets the player prepare that source instead of failing on an
		// unknown one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(150, 0);
		});
	}

	static void touch(View view, int action, float y) {
		// Builds a one-pointer event at x 10 and the given y with times 0, dispatches it, then
		// returns it to the event pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the settings row that shows the preference. */
	static void clickRow(PreferenceActivity settings, Preference preference) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity, so the preference must be the very object the list
			// shows. performItemClick passes the position as the row id too.
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no row for " + preference.getTitle());
	}
}
