/*
 * Robolectric tests of AppListActivity. Before each test, three launcher apps are registered with
 * the shadow package manager, each with a label and a 40x40 icon. AsyncTask work is made to run
 * inline, and the activity is opened and settled, so every test starts with a loaded list. The
 * tests read rows through the list's adapter, drive search and item clicks, and check the
 * preferences saved by a pick, including how the locker then shows the chosen app.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.app;
import static com.cyrero.ioslock.TestSupport.openLocker;
import static com.cyrero.ioslock.TestSupport.prefs;
import static com.cyrero.ioslock.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 8: picking the favourite app that the camera button opens. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	private ListView list;
	private AppListActivity activity;

	/**
	 * Registers a package with a fixed label, a main activity that answers MAIN with the LAUNCHER
	 * category, and a bitmap icon, so the package appears in a launcher query together with its
	 * icon.
	 */
	private static void install(String packageName, String label) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(app().getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	@Before
	public void openWithApps() {
		// Runs each AsyncTask's background work on the calling thread, so setup returns with the
		// app list already loaded.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		install("org.example.zoo", "zoo Tycoon");
		install("org.example.maps", "Maps");
		install("org.example.alarm", "Alarm Clock");
		activity = Robolectric.buildActivity(AppListActivity.class).setup().windowFocusChanged(true).get();
		settle();
		list = (ListView) activity.findViewById(R.id.applist);
	}

	private String label(int position) {
		return ((AppInfo) list.getAdapter().getItem(position)).getLabel();
	}

	@Test
	public void listsLauncherAppsSortedByLabelWithIcons() {
		// There are four rows: the three installed apps plus an entry labelled "Lock Screen" that
		// this test did not install. The sorted order puts it between "Alarm Clock" and "Maps".
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Alarm Clock", label(0));
		assertEquals("Lock Screen", label(1));
		assertEquals("Maps", label(2));
		assertEquals("zoo Tycoon", label(3));
		// Asks the adapter for a fresh row, with no recycled view, to check that an icon from the
		// loaded icons reached the row.
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_icon);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void rotatingWhileLoadingKeepsEveryAppAndClosesTheDialog() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// Queues each background task instead of running it, so the first activity's load is still
		// pending when the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup().windowFocusChanged(true);
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.recreate().windowFocusChanged(true);
		// Recreation must dismiss the loading dialog that belonged to the first instance.
		assertFalse(loading.isShowing());
		// The first activity's load finishes only after the new one has started its own.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Runs every queued load, the first instance's included; the new activity must still end
		// with all four rows.
		loads.forEach(Runnable::run);
		settle();
		assertEquals(4, ((ListView) controller.get().findViewById(R.id.applist)).getAdapter().getCount());
	}

	@Test
	public void searchFiltersAndCounts() {
		TextView count = (TextView) activity.findViewById(R.id.apps_text);
		activity.findViewById(R.id.applist_search).performClick();
		EditText search = (EditText) activity.findViewById(R.id.search_box);
		// "AL" matches only "Alarm Clock", whose letters are "Al", so the filter ignores case.
		search.setText("AL");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alarm Clock", label(0));
		// The count text follows the filtered rows, and clearing the search restores all four.
		assertEquals("1 Apps", count.getText().toString());
		search.setText("");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("4 Apps", count.getText().toString());
	}

	@Test
	public void confirmedPickBecomesTheCameraButton() {
		// Position 2 in the sorted list is "Maps".
		list.performItemClick(null, 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming the pick stores the package, the launcher activity's class name and an icon
		// file path, then finishes the activity.
		assertEquals("org.example.maps", prefs().getString("package", null));
		assertEquals("org.example.maps.Main", prefs().getString("classname", null));
		String iconPath = prefs().getString("iconpath", null);
		assertTrue(new File(iconPath).isFile());
		assertTrue(activity.isFinishing());

		// With app_enabled off, the locker uses the stored favourite for its camera button, and
		// the button's bitmap must come from the saved icon file.
		prefs().edit().putBoolean("app_enabled", false).commit();
		ImageView camera = (ImageView) openLocker().findViewById(R.id.camera);
		assertEquals(iconPath, shadowOf(((BitmapDrawable) camera.getDrawable()).getBitmap()).getCreatedFromPath());
	}
}
