/*
 * Drives LockerActivity's view pager and passcode keys in Robolectric. The pager opens on page 1,
 * the lock face. With no passcode set, moving to page 0 or 2 finishes the activity. With a
 * passcode, page 2 snaps back and page 0 holds a pin pad that unlocks on the stored digits.
 * recordSounds runs before each test and captures every media source the app plays into
 * TestSupport.sounds, so an empty list means the unlock was silent.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.openLocker;
import static com.cyrero.ioslock.TestSupport.prefs;
import static com.cyrero.ioslock.TestSupport.recordSounds;
import static com.cyrero.ioslock.TestSupport.settle;
import static com.cyrero.ioslock.TestSupport.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the three-page lock screen and its passcode pad. */
@RunWith(RobolectricTestRunner.class)
public class LockerActivityTest {

	@Before
	public void setUp() {
		recordSounds();
	}

	/**
	 * Stores passcode 1234 and turns it on before the activity is built, so the lock screen opens
	 * with the pin pad in place.
	 */
	private static LockerActivity openWithPasscode() {
		prefs().edit().putBoolean("set_password", true).putString("password", "1234").commit();
		return openLocker();
	}

	/**
	 * Clicks each key view by id in the given order, as a user tapping the pad.
	 */
	private static void press(LockerActivity locker, int... keys) {
		for (int key : keys) {
			locker.findViewById(key).performClick();
		}
	}

	@Test
	public void swipingToPage2WithoutPasscodeUnlocksWithSound() {
		LockerActivity locker = openLocker();
		// pager is reached through the class rather than the instance, since it is a static field
		// of LockerActivity.
		assertEquals(1, LockerActivity.pager.getCurrentItem());
		LockerActivity.pager.setCurrentItem(2);
		assertTrue(locker.isFinishing());
		assertFalse(sounds.isEmpty());
	}

	@Test
	public void swipingToPage0WithSoundOffUnlocksSilently() {
		prefs().edit().putBoolean("sound", false).commit();
		LockerActivity locker = openLocker();
		LockerActivity.pager.setCurrentItem(0);
		assertTrue(locker.isFinishing());
		assertTrue(sounds.isEmpty());
	}

	@Test
	public void withPasscodePage2SnapsBackWithHint() {
		LockerActivity locker = openWithPasscode();
		LockerActivity.pager.setCurrentItem(2);
		assertEquals(1, LockerActivity.pager.getCurrentItem());
		assertFalse(locker.isFinishing());
		assertEquals(locker.getString(R.string.swipe_right), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rightPasscodeUnlocks() {
		LockerActivity locker = openWithPasscode();
		LockerActivity.pager.setCurrentItem(0);
		// Three digits are not a full passcode, so the activity stays open until the fourth key.
		press(locker, R.id.key1, R.id.key2, R.id.key3);
		assertFalse(locker.isFinishing());
		press(locker, R.id.key4);
		assertTrue(locker.isFinishing());
		assertFalse(sounds.isEmpty());
	}

	@Test
	public void wrongPasscodeClearsAndSaysSo() {
		LockerActivity locker = openWithPasscode();
		LockerActivity.pager.setCurrentItem(0);
		// The keys 1, 2, 9, delete, 3 leave 1, 2, 3 held, so the marks line shows three entered
		// digits and one open slot. Pressing 5 then completes 1235, which does not match 1234.
		press(locker, R.id.key1, R.id.key2, R.id.key9, R.id.pin_delete, R.id.key3);
		TextView marks = (TextView) locker.findViewById(R.id.pin_marks);
		assertEquals("\u25CF\u25CF\u25CF\u25CB", marks.getText().toString());
		press(locker, R.id.key5);
		assertFalse(locker.isFinishing());
		assertEquals("\u25CB\u25CB\u25CB\u25CB", marks.getText().toString());
		assertEquals(locker.getString(R.string.wrong_passcode),
				((TextView) locker.findViewById(R.id.pin_message)).getText().toString());
		// A wrong code plays nothing, unlike the unlocks above.
		assertTrue(sounds.isEmpty());
	}

	@Test
	public void cancelAndBackReturnToTheLockFace() {
		LockerActivity locker = openWithPasscode();
		LockerActivity.pager.setCurrentItem(0);
		press(locker, R.id.pin_cancel);
		assertEquals(1, LockerActivity.pager.getCurrentItem());

		LockerActivity.pager.setCurrentItem(0);
		// Back on the pin page returns to page 1 instead of finishing. settle lets any posted page
		// change run before the check.
		locker.onBackPressed();
		settle();
		assertEquals(1, LockerActivity.pager.getCurrentItem());
		assertFalse(locker.isFinishing());
	}
}
