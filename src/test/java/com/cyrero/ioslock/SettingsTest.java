/*
 * Checks the Settings preference activity. The manifest must make it the single launcher entry,
 * and the test checks the rows it lists and what its icon rows show and open. It also checks how
 * the welcome text and passcode settings appear on the lock screen. The helper titled finds a row
 * by its shown title, and TestSupport.clickRow taps it through the list view, so clicks take the
 * same path as a user's. Values written through these rows land in default shared preferences,
 * which the later lock screen reads.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.app;
import static com.cyrero.ioslock.TestSupport.clickRow;
import static com.cyrero.ioslock.TestSupport.nextStarted;
import static com.cyrero.ioslock.TestSupport.openLocker;
import static com.cyrero.ioslock.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher's preference screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * setup drives the activity through create, start, resume and visible, so the preference list
	 * exists before rows are read.
	 */
	private static Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/**
	 * Walks the list adapter rather than using findPreference, so it finds rows by their displayed
	 * title. It fails the test when no row has that title.
	 */
	private static Preference titled(Settings settings, String title) {
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Preference preference = (Preference) rows.getItem(i);
			if (title.contentEquals(preference.getTitle())) {
				return preference;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void launcherOpensSettingsWithItsRows() {
		// Limiting the query to this package keeps other apps' launchers out, so exactly one match
		// means Settings is the only launcher entry.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		assertEquals(Settings.class.getName(), launchers.get(0).activityInfo.name);

		Settings settings = open();
		// The adapter count covers every row, while only the eight keys below are looked up by
		// name.
		assertEquals(10, settings.getListView().getAdapter().getCount());
		for (String key : new String[] {"cb_enable", "sound", "notification_bar", "welcome", "welcome_message",
				"password", "set_password", "app_enabled"}) {
			assertNotNull(key, settings.findPreference(key));
		}
	}

	@Test
	public void iconRowsShowTheirIconAndOpenTheirScreens() {
		Settings settings = open();
		Preference favourite = titled(settings, "Favourite app");
		// getView with a null convertView inflates a fresh row, so the icon and title come from
		// the preference's own layout.
		View row = favourite.getView(null, settings.getListView());
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// getCreatedFromResId shows that the drawable was loaded from the favorite_app resource,
		// not just that some image is set.
		assertEquals(R.drawable.favorite_app, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Favourite app", ((TextView) row.findViewById(android.R.id.title)).getText().toString());

		clickRow(settings, favourite);
		assertEquals(AppListActivity.class.getName(), nextStarted().getComponent().getClassName());
		clickRow(settings, titled(settings, "Wallpaper"));
		assertEquals(SetBackgroundActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void welcomeMessageShowsOnTheLockFace() {
		Settings settings = open();
		// Ticking the welcome row turns the greeting on and setText stores the message, so a lock
		// screen opened afterwards shows both.
		clickRow(settings, settings.findPreference("welcome"));
		((EditTextPreference) settings.findPreference("welcome_message")).setText("Good morning");
		TextView welcome = (TextView) openLocker().findViewById(R.id.welcome);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertEquals("Good morning", welcome.getText().toString());
	}

	@Test
	public void passcodeMakesPage0ThePinPad() {
		Settings settings = open();
		Preference usePasscode = settings.findPreference("set_password");
		// Use passcode stays disabled while no passcode is stored and becomes enabled once one is
		// set, so it can be ticked only after a passcode exists.
		assertTrue(!usePasscode.isEnabled());
		((EditTextPreference) settings.findPreference("password")).setText("2580");
		assertTrue(usePasscode.isEnabled());
		clickRow(settings, usePasscode);
		assertTrue(prefs().getBoolean("set_password", false));

		LockerActivity locker = openLocker();
		assertNotNull(locker.findViewById(R.id.key5));
		LockerActivity.pager.setCurrentItem(0);
		assertEquals(0, LockerActivity.pager.getCurrentItem());
		// With a passcode on, page 0 is the pin pad: moving there neither unlocks nor starts an
		// activity.
		assertNull(nextStarted());
	}
}
