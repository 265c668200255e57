/*
 * Shows the lock screen as a three-page pager over the keyguard. Page 1 is the lock face, and a
 * swipe to either side unlocks, except that the left page becomes a PIN pad when a password is
 * set. onCreate reads preferences, asks for the keyguard to be dismissed and sets the window
 * flags. The adapter is attached only at the first window focus change, once the pager has a
 * measured size from which the static icon sizes are derived. The pager, sizes and password flag
 * are kept in static fields shared by all instances.
 */
package com.cyrero.ioslock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class LockerActivity extends FragmentActivity {

    static int pagerHeight;
	private int screenHeight;
	static int screenWidth;
	Camera camera = null;
	
	final int requestCode1 = 10;
	final int requestCode2 = 11;
	final int requestCode3 = 12;
	final int requestCode4 = 13;
	
	boolean layoutPending = true;
	SharedPreferences prefs;

	LinearLayout rootLayout;
	static CustomViewPager pager;
	HomePagerAdapter pagerAdapter;
	static int iconHeight;
	static int iconWidth;
	static boolean passwordSet = false;
	public static String launcherTag = "Launcher";

    protected static KeyguardManager keyguardManager;
    protected static KeyguardManager.KeyguardLock keyguardLock;
    
	private int pageMargin = 80;

	public static int bottomHalfHeight;
	
	private int gridColumns = 4;

	int startPage = 1;
	
	int[] backgroundImages = new int[]{R.drawable.wall1,
			R.drawable.wall2,
			R.drawable.wall3,
			R.drawable.wall4,
			R.drawable.wall5,
			R.drawable.wall6,
			R.drawable.wall7,
			R.drawable.wall8,
			R.drawable.wall9};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// On the first launch only, the favourite-app icon is scaled to a square as wide as the
		// camera button and saved as PNG. saveIconToFile returns the directory, so the file name
		// it writes is appended before the path is stored under iconpath.
		boolean isFirst = prefs.getBoolean("first", true);
		if (isFirst) {
			prefs.edit().putBoolean("first", false).commit();
			Bitmap favouriteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.favorite_app);
			Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn);
			int max = defaultImage.getWidth();
			Bitmap resizeBitmap = Bitmap.createScaledBitmap(favouriteIcon, max, max, true);
			String path = saveIconToFile(resizeBitmap);
			prefs.edit().putString("iconpath",path+"/icon.png").commit();
			Log.d("lockeractivity", path+"/icon.png");
		}
		
	    disableKeyguard();
	    
		passwordSet = prefs.getBoolean("set_password", false);
		// Both branches drop the title bar; the status bar stays visible only when the
		// notification_bar preference is on and no password is set.
		if (prefs.getBoolean("notification_bar", false) && !passwordSet) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		} else {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		
		setContentView(R.layout.activity_locker);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		rootLayout = (LinearLayout) findViewById(R.id.parent);

		layoutPending = true;
		pager = (CustomViewPager) findViewById(R.id.pager);
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());

		// Page changes drive unlocking: reaching page 0 or 2 without a password plays the optional
		// unlock sound and finishes the activity.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				if (pos ==0) {
   				// With a password, page 0 holds the PIN pad, so swiping is turned off to keep the
   				// user there; returning to page 1 turns it back on.
   				if (passwordSet) {
   					pager.setPagingEnabled(false);
   				} else {
   					if (prefs.getBoolean("sound", true)) {
   						MediaPlayer player = MediaPlayer.create(getBaseContext(), R.raw.unlock);
   						// Releases the player when playback ends, since the local reference is
   						// dropped right after start.
   						player.setOnCompletionListener(MediaPlayer::release);
   						player.start();
   					}
   					finish();
   				}
			} else if (pos ==1) { 
				pager.setPagingEnabled(true);
			} else if(pos ==2) {
   					// With a password, page 2 is no exit: the pager jumps back to the lock face
   					// and tells the user to swipe right.
   					if (passwordSet) {
   						pager.setCurrentItem(1);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.swipe_right), Toast.LENGTH_SHORT).show();

   					} else {
   						if (prefs.getBoolean("sound", true)) {
   							MediaPlayer player = MediaPlayer.create(getBaseContext(), R.raw.unlock);
   							player.setOnCompletionListener(MediaPlayer::release);
   							player.start();
   						}
   						finish();
   					}
   				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void disableKeyguard() {
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, 
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
	    keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
	    keyguardLock = keyguardManager.newKeyguardLock("keyguard");
	    keyguardLock.disableKeyguard();
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once, because the pager's size is known only after layout. For a 1080 by 1500
		// pager, 1500 / 6 gives 250 and 1080 / 5.8 gives 186, so the height is capped to 186 and
		// icons come out 186 square.
		if (layoutPending) {
			int h = pager.getHeight();
			int w = pager.getWidth();
			iconHeight = (int) (h / 6.0f);
			iconWidth = (int) (w / 5.8f);
			if(iconHeight > iconWidth){
				iconHeight = iconWidth;
			}
			Log.d("Icon Height",""+iconHeight);
			layoutPending = false;
			pagerHeight = h;
			pager.setAdapter(pagerAdapter);
			// Opening on the middle page leaves one page on each side to swipe to.
			pager.setCurrentItem(1);
			applyBackground();
		}
		
		// Runs on every focus change, not just the first, so bottomHalfHeight follows the bottom
		// layout's current height.
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		int bottomHeight = bottomLayout.getHeight();
		bottomHalfHeight = bottomHeight/2;
		Log.i("FS", "BbHeight" + bottomHalfHeight);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back does not leave the lock screen; it only returns to the lock face.
		pager.setCurrentItem(1);
	}
	
	public static class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;

			// Page 0 depends on passwordSet as it stands when the adapter first builds that page.
			switch (position) {
			case 0:
				f = passwordSet ? new PinPadFragment() : new HomeFragment();
				break;
			case 1:
				f = new LockScreenFragment();
				break;
			case 2:
				f = new HomeFragment();
				break;
			default:
				f = new HomeFragment();
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
	
	@SuppressLint("NewApi")
	void applyBackground() {
		// bgpos indexes the bundled wallpapers, and any value at or past their count means a user
		// image whose path is in bgimgpath. With nine images, bgpos 9 loads the saved file, and an
		// empty path leaves the background unchanged.
		int pos = PreferenceManager.getDefaultSharedPreferences(this).getInt("bgpos", 0);
		if (pos >= backgroundImages.length) {
			String imgPath = PreferenceManager.getDefaultSharedPreferences(this).getString("bgimgpath", "");
			if (!(imgPath.equals(""))) {
				BitmapDrawable d = new BitmapDrawable(getResources(),BitmapFactory.decodeFile(imgPath));
				int sdk = Build.VERSION.SDK_INT;
				// setBackground needs API 16; this check also takes the older
				// setBackgroundDrawable call on API 16 itself.
				if (sdk > Build.VERSION_CODES.JELLY_BEAN) {
					Log.d("sdk je", "jelly "+sdk);
					rootLayout.setBackground(d);

				} else {
					Log.d("sdk je", "honey "+sdk);
					rootLayout.setBackgroundDrawable(d);

				}
			}
		} else {
			rootLayout.setBackgroundResource(backgroundImages[pos]);
		}
	}
	
	private String saveIconToFile(Bitmap bitmap) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir gives a private app directory, creating it if needed. The icon always goes to
        // icon.png in it, replacing any earlier file, and the directory path is returned even when
        // writing fails.
        File directory = cw.getDir("idciphone", Context.MODE_PRIVATE);
        File mypath= new File(directory,"icon.png");
        FileOutputStream fos = null;
        try {           
            fos = new FileOutputStream(mypath);
       // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		disableKeyguard();
	}
	
}
