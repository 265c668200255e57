/*
 * Covers SetBackgroundActivity's three ways to set the lock-screen wallpaper: a built-in
 * thumbnail, a bitmap returned directly in a result, and a gallery image sent through the bundled
 * CropImage. Each path ends with the set button storing bgpos, and the image paths also store
 * bgimgpath in default preferences. A lock screen opened afterwards is checked for the matching
 * background. The gallery test supplies the pick result, the media lookup and the crop result by
 * hand, so its steps follow the order the picker expects them.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.app;
import static com.cyrero.ioslock.TestSupport.nextStarted;
import static com.cyrero.ioslock.TestSupport.openLocker;
import static com.cyrero.ioslock.TestSupport.prefs;
import static com.cyrero.ioslock.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnerel.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 9 and 10: the wallpaper picker, through the cropper for a gallery image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * Draws the drawable into a 4 by 4 bitmap and returns the top-left pixel, enough to tell which
	 * color or image a background holds.
	 */
	private static int corner(Drawable drawable) {
		Bitmap pixels = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 4, 4);
		drawable.draw(new Canvas(pixels));
		return pixels.getPixel(0, 0);
	}

	@Test
	public void thumbnailSetsTheLockScreenWallpaper() {
		SetBackgroundActivity picker = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
		picker.findViewById(R.id.bg3).performClick();
		picker.findViewById(R.id.set_bg).performClick();
		assertTrue(picker.isFinishing());
		// Picking bg3 stores position 2, and the lock screen then paints that thumbnail's color as
		// its background.
		assertEquals(2, prefs().getInt("bgpos", 0));
		assertEquals(Color.parseColor("#5E2E4E"), corner(openLocker().findViewById(R.id.parent).getBackground()));
	}

	@Test
	public void bitmapFromTheCameraCropIsKeptForTheWallpaper() {
		SetBackgroundActivity picker = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
		picker.findViewById(R.id.gallery).performClick();
		// A result under request code 10 carrying a bitmap in data is taken as a finished crop.
		// Decoding the file at bgimgpath later gives back width 30, so the picker has written that
		// bitmap out.
		picker.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888)));
		picker.findViewById(R.id.set_bg).performClick();
		// Both image paths store position 9, with the image file's path in bgimgpath.
		assertEquals(9, prefs().getInt("bgpos", 0));
		assertEquals(30, BitmapFactory.decodeFile(prefs().getString("bgimgpath", null)).getWidth());
	}

	@Test
	public void galleryImageIsCroppedIntoTheWallpaper() throws Exception {
		// A solid blue 400 by 300 PNG makes the final pixel check independent of where the crop
		// falls.
		File photo = new File(app().getCacheDir(), "photo.png");
		Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		SetBackgroundActivity picker = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
		// settle runs any work the picker queued during setup before the gallery button is
		// clicked.
		settle();
		ShadowActivity shadowPicker = shadowOf(picker);
		picker.findViewById(R.id.gallery).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picked = Uri.parse("content://gallery.test/images/7");
		RoboCursor cursor = new RoboCursor();
		// The picker looks the picked URI up through the DATA column, and this cursor answers with
		// the file path, which reappears as image-path in the crop request.
		cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{photo.getPath()}});
		shadowOf(picker.getContentResolver()).setCursor(picked, cursor);
		// No camera app here: its crop can't start, so the bundled cropper opens.
		shadowOf(app()).checkActivities(true);
		// receiveResult hands the picker's onActivityResult the picked URI for the pick request it
		// started.
		shadowPicker.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropRequest = nextStarted();
		assertEquals(CropImage.class.getName(), cropRequest.getComponent().getClassName());
		assertEquals(photo.getPath(), cropRequest.getStringExtra("image-path"));

		CropImage cropper = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
		settle();
		cropper.findViewById(R.id.crop_save).performClick();
		// The cropper answers with code 10 and a file path in data rather than a bitmap, and the
		// saved file has the outputX by outputY size the picker asked for.
		assertEquals(10, shadowOf(cropper).getResultCode());
		Intent cropped = shadowOf(cropper).getResultIntent();
		String path = cropped.getStringExtra("data");
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(cropRequest.getIntExtra("outputX", 0), saved.getWidth());
		assertEquals(cropRequest.getIntExtra("outputY", 0), saved.getHeight());

		// Returning the crop result under the crop request completes the flow before set is
		// pressed.
		shadowPicker.receiveResult(cropRequest, 10, cropped);
		picker.findViewById(R.id.set_bg).performClick();
		assertEquals(9, prefs().getInt("bgpos", 0));
		assertEquals(path, prefs().getString("bgimgpath", null));
		Drawable wallpaper = openLocker().findViewById(R.id.parent).getBackground();
		assertEquals(saved.getWidth(), ((BitmapDrawable) wallpaper).getBitmap().getWidth());
		int pixel = corner(wallpaper);
		// The tolerance of 3 allows for scaling and rounding while still requiring a pure blue
		// pixel.
		assertEquals(255, Color.blue(pixel), 3);
		assertEquals(0, Color.red(pixel) + Color.green(pixel), 3);
	}
}
