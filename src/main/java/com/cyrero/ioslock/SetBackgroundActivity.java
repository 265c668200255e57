/*
 * Lets the user pick the lock screen background from nine bundled images or a gallery photo,
 * previewing it before saving. A thumbnail tap sets selectedIndex and the preview. The gallery tap
 * sets selectedIndex one past the bundled images and starts a pick, whose result is passed to a
 * crop screen, and the crop result sets selectedPath. Set stores bgpos, and bgimgpath for a
 * gallery choice, then returns RESULT_OK with a bgchange flag; cancel finishes without saving.
 */
package com.cyrero.ioslock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selnerel.crop.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetBackgroundActivity extends Activity implements View.OnClickListener {
	
	ImageView backgroundView;
	ImageView thumbnail1;
	ImageView thumbnail2;
	ImageView thumbnail3;
	ImageView thumbnail4;
	ImageView thumbnail5;
	ImageView thumbnail6;
	ImageView thumbnail7;
	ImageView thumbnail8;
	ImageView thumbnail9;
	ImageView galleryView;
	Button setButton;
	Button cancelButton;
	
	int[] wallpapers = new int[]{R.drawable.wall1, R.drawable.wall2,
			R.drawable.wall3, 
			R.drawable.wall4,
			R.drawable.wall5,
			R.drawable.wall6, 
			R.drawable.wall7,
			R.drawable.wall8, 
			R.drawable.wall9,
	};
	int selectedIndex;
    private String selectedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_background);
		// bgpos follows the lock screen's rule: an index below the wallpaper count picks a bundled
		// image, and anything else means the saved file, with the first wallpaper shown when no
		// path is stored.
		selectedIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("bgpos", 0);
		backgroundView = (ImageView) findViewById(R.id.bg_image); 
		if (selectedIndex >= wallpapers.length) {
			String imgPath = PreferenceManager.getDefaultSharedPreferences(this).getString("bgimgpath", "");
			if (!(imgPath.equals(""))) {
				backgroundView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
			} else {
				backgroundView.setImageResource(wallpapers[0]);
			}
		} else {
			backgroundView.setImageResource(wallpapers[selectedIndex]);
		}
		setButton = (Button) findViewById(R.id.set_bg);
		cancelButton = (Button) findViewById(R.id.bg_cancel);
		thumbnail1 = (ImageView) findViewById(R.id.bg1); 
		thumbnail2 = (ImageView) findViewById(R.id.bg2); 
		thumbnail3 = (ImageView) findViewById(R.id.bg3); 
		thumbnail4 = (ImageView) findViewById(R.id.bg4); 
		thumbnail5 = (ImageView) findViewById(R.id.bg5); 
		thumbnail6 = (ImageView) findViewById(R.id.bg6); 
		thumbnail7 = (ImageView) findViewById(R.id.bg7); 
		thumbnail8 = (ImageView) findViewById(R.id.bg8); 
		thumbnail9 = (ImageView) findViewById(R.id.bg9); 
		galleryView = (ImageView) findViewById(R.id.gallery); 
		
		thumbnail1.setOnClickListener(this);
		thumbnail2.setOnClickListener(this);
		thumbnail3.setOnClickListener(this);
		thumbnail4.setOnClickListener(this);
		thumbnail5.setOnClickListener(this);
		thumbnail6.setOnClickListener(this);
		thumbnail7.setOnClickListener(this);
		thumbnail8.setOnClickListener(this);
		thumbnail9.setOnClickListener(this);
		setButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		galleryView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery:
			// The choice is marked as a gallery image before the pick, so leaving the picker
			// without a photo still leaves the gallery index set.
			selectedIndex = wallpapers.length;
			try {
				Log.d("Main Activity", "Gallery");
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				// Request code 0 marks the gallery pick, and its result is turned into a crop
				// request with code 10.
				startActivityForResult(intent , 0);
				Log.d("Main Activity", "Gallery Call Ended");

				
			} catch (Exception e) {
				// Nothing to do
			}
			break;
		// Each case keeps the index and the preview in step; the index must match the image's
		// position in wallpapers, since bgpos is later resolved through that array.
		case R.id.bg1:
			selectedIndex = 0;
			backgroundView.setImageResource(R.drawable.wall1);
			break;
		case R.id.bg2:
			selectedIndex = 1;
			backgroundView.setImageResource(R.drawable.wall2);
			break;
		case R.id.bg3:
			selectedIndex = 2;
			backgroundView.setImageResource(R.drawable.wall3);
			break;
		case R.id.bg4:
			selectedIndex = 3;
			backgroundView.setImageResource(R.drawable.wall4);
			break;
		case R.id.bg5:
			selectedIndex = 4;
			backgroundView.setImageResource(R.drawable.wall5);
			break;
		case R.id.bg6:
			selectedIndex = 5;
			backgroundView.setImageResource(R.drawable.wall6);
			break;
		case R.id.bg7:
			selectedIndex = 6;
			backgroundView.setImageResource(R.drawable.wall7);
			break;
		case R.id.bg8:
			selectedIndex = 7;
			backgroundView.setImageResource(R.drawable.wall8);
			break;
		case R.id.bg9:
			selectedIndex = 8;
			backgroundView.setImageResource(R.drawable.wall9);
			break;
		case R.id.set_bg:

			Intent intent = new Intent();
			intent.putExtra("bgchange", true);
			setResult(Activity.RESULT_OK, intent);
			// finish only schedules closing, so the preferences below are still written, and
			// commit writes them synchronously.
			finish();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("bgpos", selectedIndex).commit();
			// The path is saved only for a gallery pick. selectedPath is still null if no crop
			// answer on request 10 arrived.
			if (selectedIndex == wallpapers.length) {
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("bgimgpath", selectedPath).commit();
			}
			break;
		case R.id.bg_cancel:
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Main Activity","On Activity Result");
		// Only results that carry an intent are handled; a result without data, such as a
		// cancelled pick, is ignored.
		Uri intentUri = null;
		if (data !=null)
		{
		// Request 10 with the cropper's result: the data extra is read as a file path, which
		// becomes the path saved on confirm.
		if(requestCode == 10 && resultCode == CropImage.RESULT_CROPPED){
	        Bundle bundle = data.getExtras();	        	    
	        
	        if (bundle != null) {
	            Log.d("path",bundle.getString("data"));
	            selectedPath = bundle.getString("data");
	            
	            Bitmap bitmap = BitmapFactory.decodeFile(selectedPath);
	            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
	            
	            backgroundView.setImageBitmap(bitmap);
	            // The gallery tile is scaled to the first thumbnail's current size so that it
	            // matches the others.
	            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, thumbnail1.getWidth(), thumbnail1.getHeight(), true);
	            galleryView.setImageBitmap(thumbnail);
	        }
		}
		else if(requestCode == 10)
	    {
	        // Other results on request 10 carry a Bitmap in the data extra. It is saved to a file,
	        // whose path becomes the one saved on confirm.
	        Bundle bundle = data.getExtras();	        	    
	        
	        if (bundle != null) {
	            // This is the system cropper's reply, which was asked for return-data. The image
	            // is written at quality 75 to wallpaper.jpg in the app's private files, replacing
	            // any earlier one.
	            Bitmap bitmap = bundle.getParcelable("data");
	            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
	            try {
	                File file = new File(getFilesDir(), "wallpaper.jpg");
	                FileOutputStream out = new FileOutputStream(file);
	                out.write(bytes.toByteArray());
	                out.close();
	                selectedPath = file.getAbsolutePath();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            
	            backgroundView.setImageBitmap(bitmap);
	        }
	    }
		else
		{	
			try {
				// Only a successful gallery pick sets intentUri; any other request or result falls
				// through to the Back log and does nothing else.
				if (requestCode == 0
						&& resultCode == Activity.RESULT_OK && data != null)
				{
					Log.d("Main Activity", "Gallery");
					intentUri = data.getData();
				}

				if (intentUri == null)
				{
					Log.d("Main Activity", "Back");

				}
				else
				{
					Log.d("Main Activity", "Out");

					// The picked content URI is turned into a file path through the MediaStore
					// DATA column, because the crop request below is built from a file.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
		 	// Get the cursor
					Cursor cursor = getContentResolver().query(intentUri,
		                        filePathColumn, null, null, null);
					String path;
					try {
						// Move to first row
						cursor.moveToFirst();
		 
						// Reads the first row. The cursor is closed in finally even if reading
						// fails, and any failure lands in the outer catch.
						path = cursor.getString(cursor
			                        .getColumnIndex(filePathColumn[0]));
					} finally {
						cursor.close();
					}
					Log.d("Main Activity", path);
					
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int screenHeight = metrics.heightPixels;
					int screenWidth = metrics.widthPixels;
		try {
		// The system crop activity is tried first, with an aspect ratio and output size equal to
		// the screen, for example 1080 by 1920 on such a display, so the result fills the lock
		// screen.
		Intent crop_intent = new Intent("com.android.camera.action.CROP");
		crop_intent.setClassName("com.android.camera", "com.android.camera.CropImage");
		crop_intent.setData(Uri.fromFile(new File(path)));
		crop_intent.putExtra("crop", "true");
		crop_intent.putExtra("aspectX", screenWidth);
		crop_intent.putExtra("aspectY", screenHeight);
		crop_intent.putExtra("outputX", screenWidth);
		crop_intent.putExtra("outputY", screenHeight);
		crop_intent.putExtra("noFaceDetection", true);
		crop_intent.putExtra("return-data", true);
		startActivityForResult(crop_intent, 10);
		}catch(Exception e){
			e.printStackTrace();
			// If starting the system cropper throws, for example because that activity is not
			// present, the library CropImage is started instead with the same size request. Its
			// answer also comes back on request 10 and is handled by the first branch when it is
			// RESULT_CROPPED.
			Intent crop_intent = new Intent(SetBackgroundActivity.this, CropImage.class);
			crop_intent.putExtra("uri", intentUri);
			crop_intent.putExtra("image-path", path);
			crop_intent.putExtra("crop", "true");
			crop_intent.putExtra("aspectX", screenWidth);
			crop_intent.putExtra("aspectY", screenHeight);
			crop_intent.putExtra("outputX", screenWidth);
			crop_intent.putExtra("outputY", screenHeight);
			crop_intent.putExtra("noFaceDetection", true);
			startActivityForResult(crop_intent, 10);
		}
				}
				
			}catch(Exception e) {
				e.printStackTrace();
				// A failure while resolving the image or launching a cropper is only logged, and
				// the preview and selection stay as they were.
				Log.d("Main Activity", "Exception");
			}
		}

		}
	}
}
