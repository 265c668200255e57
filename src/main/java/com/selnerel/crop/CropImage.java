/*
 * Decodes the image named by "image-path" and hands it, with the intent's aspectX and aspectY, to
 * CropImageView, where the user adjusts the overlay. On save, the overlay's rectangle is cut from
 * the full decoded bitmap, scaled, and written as JPEG at quality 90 to wallpaper.jpg in the app's
 * files directory. Cancel, or any failure while writing, ends with RESULT_CANCELED.
 */
package com.selnerel.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cyrero.ioslock.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image at the extra image-path to a rectangle of ratio aspectX:aspectY, scales the crop
 * to outputX x outputY and returns its file's path in the extra data, with result code 10.
 */
public class CropImage extends Activity implements View.OnClickListener {

	public static final int RESULT_CROPPED = 10;

	private Bitmap bitmap;
	private CropImageView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Bundle extras = getIntent().getExtras();
		bitmap = BitmapFactory.decodeFile(extras.getString("image-path"));
		cropView = (CropImageView) findViewById(R.id.crop_view);
		cropView.setImage(bitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));
		findViewById(R.id.crop_save).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_cancel) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The rectangle is used directly as bitmap coordinates; its starting value is built from
		// the drawable's intrinsic size in CropImageView.
		Rect crop = cropView.overlay.getBaseRect();
		Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
		// Without outputX or outputY, that axis keeps the crop's own size, so a missing pair
		// leaves the crop unscaled.
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, getIntent().getIntExtra("outputX", crop.width()),
				getIntent().getIntExtra("outputY", crop.height()), true);
		// Each save overwrites the same file.
		File file = new File(getFilesDir(), "wallpaper.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Log.e("CropImage", "Unable to save the crop", e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The caller receives the absolute path as a string extra, not the bitmap.
		setResult(RESULT_CROPPED, new Intent().putExtra("data", file.getAbsolutePath()));
		finish();
	}
}
