/*
 * Drives a lock-screen page with a clock, date, battery, signal and Wi-Fi indicators, a slide-up
 * action center of toggles and shortcuts, and a camera button that is dragged upward to launch the
 * camera or a chosen app. onActivityCreated binds the views, registers a battery receiver and a
 * signal-strength listener, and reads preferences; onDestroy undoes those registrations. Taps go
 * through one onClick switch keyed on view id, and press feedback plus the camera drag go through
 * onTouch. The fields screenHeight, mainLayout, cameraArmed, scrollingUp, scrollEnabled and
 * lastTouchY carry state between touch events and the timer that animates the bounce.
 */
package com.cyrero.ioslock;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click, touch and seek-bar listener, so each callback dispatches on the
 * view id.
 */
public class LockScreenFragment extends Fragment implements OnClickListener,OnTouchListener,OnSeekBarChangeListener {
	ImageView  batteryImage,upArrow,cameraButton,wifiIcon,actionWifiButton,bluetoothButton,silentButton,settingsButton,batteryButton,callButton;
	ImageView flashButton,alarmButton,calcButton,actionCameraButton,downArrow;
	TextView batteryPercent,dateView,welcomeText,networkName;
	LinearLayout parentLayout,topLayout;
	SeekBar brightnessBar;
	private MaskedTextView  slideText;
	private BatteryReceiver batteryReceiver;
	private int screenHeight;
	String[] dayNames={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	Camera camera=null;
	PhoneStateListener signalListener;
	/**
	 * These are public statics set by applyDensityScaling and onActivityCreated, so their values
	 * are shared by every instance.
	 */
	public static int panelHeight;
	public static int fontSize;
	public static Typeface metroFont;
	ArrayList<String> launcherPackages=new ArrayList<String>();
	RelativeLayout actionLayout,mainLayout,notificationBar;
	LinearLayout actionCenter;
	int initialRawX,initialRawY;
	int startRawX,startRawY;
	/**
	 * Cleared once a drag has fired its launch, so one upward drag opens the camera or app only
	 * once.
	 */
	boolean cameraArmed=true;
	/**
	 * Together with scrollEnabled, this drives the bounce timer started on ACTION_UP: scrollingUp
	 * picks the direction and scrollEnabled allows a single upward pass.
	 */
	boolean scrollingUp=false;
	boolean scrollEnabled=true;
	ImageView batteryCharge;
	ImageView signalBar1,signalBar2,signalBar3,signalBar4,signalBar5;	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.home_fragment2, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resets the static flag that onTouch sets when a protected camera press sends the pager
		// to page 0.
		swipeLocked=false;
		
		notificationBar=(RelativeLayout)getView().findViewById(R.id.notification);
		
		// The preference set to true hides the bar; when it is missing or false, the bar is shown.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("notification_bar", false)){
			notificationBar.setVisibility(View.GONE);
		}
		else
			notificationBar.setVisibility(View.VISIBLE);	
		
		DisplayMetrics metrics=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  
		actionLayout=(RelativeLayout)getView().findViewById(R.id.action_layout);
		  
		// The full display height in pixels is the distance the action center slides on close, and
		// a third of it is the drag threshold for the camera launch.
		screenHeight=metrics.heightPixels;
		
		// set battery percentage
		batteryPercent=(TextView)getView().findViewById(R.id.battery_percent);
		
		welcomeText=(TextView)getView().findViewById(R.id.welcome);
		
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("welcome", false))
		{
				welcomeText.setVisibility(View.VISIBLE);
		}
		else
		{
				welcomeText.setVisibility(View.GONE);
		}
		
		// The message text is set even while the view is hidden, so turning the preference on
		// needs no extra step here.
		welcomeText.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("welcome_message", "Welcome"));
		batteryCharge=(ImageView)getView().findViewById(R.id.battery_charge);
		batteryImage=(ImageView)getView().findViewById(R.id.battery_image);
		
		batteryReceiver=new BatteryReceiver(batteryPercent,batteryCharge,batteryImage);
	    // The battery receiver updates the three battery views itself; it is unregistered in
	    // onDestroy.
	    getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
	    wifiIcon=(ImageView)getView().findViewById(R.id.wifi);
	    // hide wifi icon if wifi not enabled
	    WifiManager wifiManager=(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
	    // This is only the first pass: refreshStatusIcons below sets the icon again and uses
	    // INVISIBLE rather than GONE when Wi-Fi is off.
	    if(wifiManager.isWifiEnabled())
			wifiIcon.setVisibility(View.VISIBLE);
		else
			wifiIcon.setVisibility(View.GONE);
	    
	    actionCenter=(LinearLayout)getView().findViewById(R.id.action_center);

		slideText=(MaskedTextView)getView().findViewById(R.id.slide_text );
		slideText.setOnClickListener(this);
		slideText.setText(getResources().getText(R.string.masked).toString());
		applyDensityScaling();
		slideText.setStart(true);
		
		upArrow=(ImageView)getView().findViewById(R.id.up_arrow);		
		upArrow.setOnClickListener(this);
		signalBar1=(ImageView)getView().findViewById(R.id.signal1);
		signalBar2=(ImageView)getView().findViewById(R.id.signal2);
		signalBar3=(ImageView)getView().findViewById(R.id.signal3);
		signalBar4=(ImageView)getView().findViewById(R.id.signal4);
		signalBar5=(ImageView)getView().findViewById(R.id.signal5);
		// The array order matches the on-screen order, so the first N entries can be lit for an
		// N-bar reading.
		final ImageView [] signalBars = new ImageView [] {signalBar1,signalBar2,signalBar3,signalBar4,signalBar5} ;
		final TelephonyManager telephonyManager=(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		networkName=(TextView)getView().findViewById(R.id.network_name);
		
		dateView=(TextView)getView().findViewById(R.id.date);
		metroFont=Typeface.createFromAsset(getActivity().getAssets(), "font/metro.ttf");
		dateView.setTypeface(metroFont);
		
		updateDate();
		myDigitalClock digitalClockView=(myDigitalClock)getView().findViewById(R.id.digitalClock1);
		digitalClockView.setTypeface(metroFont);
		  
		// The listener is kept in signalListener so onDestroy can pass the same object with
		// LISTEN_NONE.
		telephonyManager.listen( signalListener=new PhoneStateListener() {
			public void onSignalStrengthsChanged(SignalStrength signalStrength){
				networkName.setText(telephonyManager.getNetworkOperatorName());
				// The GSM reading is on the 0 to 31 scale, where 99 means unknown. Worked example:
				// a reading of 7 is neither 0 nor 99, is not below 5 and is not 5, but is below 8,
				// so bars is 3. Entries 0 to 2 get signal_on and entries 3 and 4 get signal_off.
				int strength = signalStrength.getGsmSignalStrength();
				int bars = 0;
				// Both 0 and 99 show as zero bars.
				if((strength == 0) || (strength == 99))
				bars = 0;
				else
				if(strength < 5)
				bars = 1;
				else
				if(strength == 5)
				bars = 2;
				else
				if(strength < 8)
				bars = 3;
				else
				if(strength < 12)
				bars = 4;
				else
				bars = 5;
				
				Log.e("onSignalStrengthChanged: " + strength," hello");
				Log.d("","signal bars "+ bars);
				// enable signal bars
				
				for(int i=0;i<bars;i++)
				{
				signalBars[i].setImageResource(R.drawable.signal_on);
				}
				// disable remaining bars
				for(int i=bars;i<signalBars.length;i++)
				{
				signalBars[i].setImageResource(R.drawable.signal_off);
				}
				}
		},PhoneStateListener.LISTEN_SIGNAL_STRENGTHS); 
				
		 cameraButton=(ImageView)getView().findViewById(R.id.camera);
		 actionWifiButton=(ImageView)getView().findViewById(R.id.action_wifi);
		 bluetoothButton=(ImageView)getView().findViewById(R.id.bluetooth);
		 silentButton=(ImageView)getView().findViewById(R.id.silent);
		 settingsButton=(ImageView)getView().findViewById(R.id.settings);
		 batteryButton=(ImageView)getView().findViewById(R.id.battery);
		 callButton=(ImageView)getView().findViewById(R.id.action_call);
		 flashButton=(ImageView)getView().findViewById(R.id.flash);
		 alarmButton=(ImageView)getView().findViewById(R.id.alarm);
		 calcButton=(ImageView)getView().findViewById(R.id.calc);
		 actionCameraButton=(ImageView)getView().findViewById(R.id.action_camera);
		 downArrow=(ImageView)getView().findViewById(R.id.down_arrow);
		 brightnessBar=(SeekBar)getView().findViewById(R.id.seekbar);
		 parentLayout=(LinearLayout)getView().findViewById(R.id.parent_layout1);
		 mainLayout=(RelativeLayout)getView().findViewById(R.id.main_parent_layout);
		 topLayout=(LinearLayout)getView().findViewById(R.id.top_layout);
		 // The camera button has a touch listener but no click listener, because its launch comes
		 // from dragging. The other buttons get both: touch swaps the pressed image and click does
		 // the action.
		 cameraButton.setOnTouchListener(this);
		 actionWifiButton.setOnClickListener(this);
		 bluetoothButton.setOnClickListener(this);
		 silentButton.setOnClickListener(this);
		 settingsButton.setOnClickListener(this);
		 batteryButton.setOnClickListener(this);
		 callButton.setOnClickListener(this);
		 flashButton.setOnClickListener(this);
		 alarmButton.setOnClickListener(this);
		 calcButton.setOnClickListener(this);
		 actionCameraButton.setOnClickListener(this);
		 downArrow.setOnClickListener(this);
		 actionLayout.setOnClickListener(this);
		
		 callButton.setOnTouchListener(this);
		 flashButton.setOnTouchListener(this);
		 alarmButton.setOnTouchListener(this);
		 calcButton.setOnTouchListener(this);
		 actionCameraButton.setOnTouchListener(this);
		 batteryButton.setOnTouchListener(this);
		 settingsButton.setOnTouchListener(this);
		 brightnessBar.setOnSeekBarChangeListener(this);
		 
		 try {
			// The system brightness value seeds the bar. If the setting cannot be read, the bar
			// keeps its layout default.
			int brightness=android.provider.Settings.System.getInt(getActivity().getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
			 brightnessBar.setProgress(brightness);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		refreshStatusIcons();

		// When the favourite-app mode is chosen instead of the camera, the camera button shows
		// that app's icon.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("app_enabled", true)==false)
		{
			String iconPath=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("iconpath", "novalue");
			Log.d("applistactivity", iconPath);
			
			// "novalue" is the default that stands for no stored icon path, so the stock favourite
			// drawable is shown.
			if(iconPath.equals("novalue"))
			{
				cameraButton.setImageResource(R.drawable.favorite_app);
			}
			else
			{
				Bitmap bm=BitmapFactory.decodeFile(iconPath);
				cameraButton.setImageBitmap(bm);
				cameraButton.setPadding(2, 2, 2, 2);
				cameraButton.setBackgroundColor(Color.parseColor("#90ffffff"));
			
			}
		}
    }
	
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Pairs with the registrations in onActivityCreated.
	        getActivity().unregisterReceiver(batteryReceiver);
	        ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
	        // The torch's camera is let go with the lock screen.
	        if(camera!=null)
	        	camera.release();
	    }
	 
	@Override
	public void onClick(View v) {
		Log.d("onclick","click");
		switch(v.getId()){
		case R.id.slide_text:
		case R.id.up_arrow:
			 // With a password set, the tap sends the pager to page 0 instead of opening the
			 // action center.
			 if(LockerActivity.passwordSet)
			 {
				 LockerActivity.pager.setCurrentItem(0); 
			 }
			 else
			 {
				  slideText.setVisibility(View.INVISIBLE);
				 actionCenter.setVisibility(View.VISIBLE);
				 actionLayout.setVisibility(View.VISIBLE);
				 // The panel starts shifted down by its own height and slides to its resting place
				 // in 300 ms.
				 TranslateAnimation translateAnimation=new TranslateAnimation(0,0, actionCenter.getHeight(), 0);
				 translateAnimation.setDuration(300);
				 actionCenter.startAnimation(translateAnimation);
			 }
			
			break;
			
		case R.id.down_arrow:
		case R.id.action_layout:
			 // The panel slides down by the full screen height over 600 ms. The views are hidden
			 // only after that, by the handler below.
			 TranslateAnimation translateAnimation=new TranslateAnimation(0,0,0, screenHeight);
			 translateAnimation.setDuration(600);
			 actionCenter.startAnimation(translateAnimation);
			 Handler h=new Handler();
			 // The delay equals the animation duration. If the views were hidden at once, the
			 // slide-out would not be seen.
			 h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slideText.setVisibility(View.VISIBLE);
					actionCenter.setVisibility(View.GONE);
					actionLayout.setVisibility(View.GONE);
			
				}
			}, 600);
			 break;
		case R.id.action_wifi:
			WifiManager wifiManager=(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
			// The icons change at once, before the Wi-Fi state change that is asked for here has
			// finished.
			if(wifiManager.isWifiEnabled())
			{
				wifiIcon.setVisibility(View.GONE);
				actionWifiButton.setImageResource(R.drawable.wifi_btn_off);
				wifiManager.setWifiEnabled(false);
			}
			else
			{
				wifiIcon.setVisibility(View.VISIBLE);
				actionWifiButton.setImageResource(R.drawable.wifi_btn_on);
				wifiManager.setWifiEnabled(true);
			}
			break;
			
		case R.id.bluetooth:
			BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter.isEnabled())
			{
				bluetoothAdapter.disable();
				bluetoothButton.setImageResource(R.drawable.bt_btn_off);
			}
			else
			{
				bluetoothAdapter.enable();
				bluetoothButton.setImageResource(R.drawable.bt_btn_on);
			}
			break;
		case R.id.silent:
			AudioManager audioManager=(AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
			// Only the normal ringer mode counts as "on", so vibrate mode switches to normal here,
			// not to silent.
			if(audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
			{
				silentButton.setImageResource(R.drawable.silent_btn_on);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
			else
			{
				silentButton.setImageResource(R.drawable.silent_btn_off);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			break;
			
		case R.id.battery:
			try{
			Intent intent=new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			startActivity(intent);
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		case R.id.settings:
			// Started for a result so that onActivityResult can rebuild the lock screen after
			// settings change.
			Intent intent=new Intent(getActivity(),Settings.class);
			startActivityForResult(intent, 0);
			break;
		
		case R.id.action_call:
			try{
				intent=new Intent(Intent.ACTION_DIAL);
				startActivity(intent);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		
		 case R.id.flash:
			 // A device without a flash only gets a toast, and no camera is opened.
			 boolean isFlashAvail=getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			 if(isFlashAvail)
			 {
				 try{
					 // The opened camera is kept in the field so that onDestroy can release it.
					 // Torch mode only lights while the preview is running, so startPreview comes
					 // after setParameters.
					 camera=Camera.open();
					 Camera.Parameters parameters=camera.getParameters();
					 parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					 camera.setParameters(parameters);
					 camera.startPreview();
					 
				 }catch(Exception e)
				 {
					 // Camera.open() fails while the camera is held, by another app or by an
					 // earlier press; only a camera this fragment holds is let go.
					 if(camera!=null)
					 {
						 camera.stopPreview();
						 camera.release();
						 camera=null;
					 }
					 e.printStackTrace();
				 }
			 }
			 else
			 {
				 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.flash_not_available), Toast.LENGTH_SHORT ).show();
			 }
			break;
			
		case R.id.alarm:
			try{
				intent=new Intent(AlarmClock.ACTION_SET_ALARM);
				startActivity(intent);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		case R.id.calc:
			// Passing true keeps system apps, where calculators usually live. The list builds up
			// across calls, and the loader skips package names that are already in it.
			loadLauncherApps(true);
			for(int i=0;i<launcherPackages.size();i++)
			{
				// The first package whose name contains "calculator" is launched. The break below
				// leaves only the for loop, so the action center still closes afterwards.
				if(launcherPackages.get(i).contains("calculator"))
				{
					 // When the package has no launch intent, the package name is tried as an
					 // intent action. If no activity matches, a toast is shown.
					 Intent launchIntent=getActivity().getPackageManager().getLaunchIntentForPackage(launcherPackages.get(i));
			            try{
			                if(launchIntent!=null)
			                    startActivity(launchIntent);
			                else
			                    startActivity(new Intent(launcherPackages.get(i)));
			            }catch(ActivityNotFoundException e){
			            	 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_launching), Toast.LENGTH_SHORT ).show();
			            }
			            break;
				}
					
			}
			
			// close the action center as well
			 translateAnimation=new TranslateAnimation(0,0,0, screenHeight);
			 translateAnimation.setDuration(600);
			 actionCenter.startAnimation(translateAnimation);
			 h=new Handler();
			 h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slideText.setVisibility(View.VISIBLE);
					actionCenter.setVisibility(View.GONE);
					actionLayout.setVisibility(View.GONE);
			
				}
			}, 600);
			break;
		
		case R.id.action_camera:
			try{
				// If no activity handles image capture, the fallback broadcasts a camera-button
				// key-down event.
				intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivity(intent);
				
			}catch(Exception e)
			{
				e.printStackTrace();
				// fall back to a camera button broadcast
				Intent buttonDown = new Intent();
				buttonDown.setAction(Intent.ACTION_CAMERA_BUTTON);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
				getActivity().sendOrderedBroadcast(buttonDown, null);
			}
			break;
		}
		
	}
	
	 // load installed applications
    private void loadLauncherApps(boolean loadSystemApps){
        // Queries every activity that shows in the launcher and keeps one entry per package name.
        // When loadSystemApps is false, apps with the system flag are skipped.
        PackageManager pm=getActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = pm.queryIntentActivities(mainIntent, 0);
      
        // First add all launcher packages
        for(int i=0;i<availableActivities.size();i++)
        {
        	ResolveInfo resolveInfo=availableActivities.get(i);
        	ActivityInfo activityInfo=resolveInfo.activityInfo;
            ApplicationInfo appInfo=activityInfo.applicationInfo;
            
            if(!loadSystemApps){
                // FLAG_SYSTEM is the lowest bit, so comparing the masked value with 1 tests that
                // bit.
                if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)==1){
                    continue;
                }
            }
            
                // A package with several launcher activities gets only one entry, because the list
                // is checked before adding.
                if(launcherPackages.contains(activityInfo.packageName))
                    continue;
                else
                     launcherPackages.add(activityInfo.packageName);    // add to list of packages
                     
        }
    
    }
    
	private void updateDate(){
		 final Calendar calendar=Calendar.getInstance();
		 // Uses the default locale and prints the full weekday, a two-digit day and the full month
		 // name.
		 final SimpleDateFormat simpleDateFormat=new SimpleDateFormat("EEEE, dd MMMM");
		 String dateString=simpleDateFormat.format(calendar.getTime());
		 dateView.setText(dateString);
		 
	   }
	 
	 private void applyDensityScaling(){
			int densityDpi=getResources().getDisplayMetrics().densityDpi;
			// The panel height is 90 percent of the screen height. For example, 1920 - 192 gives
			// 1728.
			panelHeight=(int)(getResources().getDisplayMetrics().heightPixels-(getResources().getDisplayMetrics().heightPixels*0.1));
			// Densities not listed here leave fontSize and metroFont as they were.
			switch(densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				 fontSize=18;
				 metroFont=null;
					break;
			case DisplayMetrics.DENSITY_MEDIUM:
				fontSize=24;
				 metroFont=null;
					break;
			case DisplayMetrics.DENSITY_HIGH:
				    fontSize=36;
				    metroFont=Typeface.createFromAsset(getActivity().getAssets(), "font/metro.ttf");
					break;
			case DisplayMetrics.DENSITY_XHIGH:
				 fontSize=48;
				 metroFont=Typeface.createFromAsset(getActivity().getAssets(), "font/metro.ttf");
					break;
			case DisplayMetrics.DENSITY_XXHIGH:
				 fontSize=56;
				 metroFont=Typeface.createFromAsset(getActivity().getAssets(), "font/metro.ttf");
					break;
			}		
		}
	 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			// The system brightness is written as well as the window brightness, so the change
			// lasts beyond this window. A failure, such as a missing permission, is only logged.
			android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,progress);
			android.view.WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
			 // The window value is scaled to 0 to 1 with an offset of 10, so progress 0 never
			 // blacks out the screen. For example, progress 100 gives 110 / 255, about 0.43.
			 layoutParams.screenBrightness = (float)(progress+10) / 255;
			 getActivity().getWindow().setAttributes(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	
	/**
	 * Updates the Wi-Fi, Bluetooth and silent toggle images and the Wi-Fi status icon from the
	 * readings of DeviceStatus.
	 */
	void refreshStatusIcons() {
		DeviceStatus deviceStatus=new DeviceStatus(getActivity());
	       	
	       	if(deviceStatus.isWifiEnabled())
	       	{
	       		actionWifiButton.setImageResource(R.drawable.wifi_btn_on);
	       		wifiIcon.setVisibility(View.VISIBLE);
	       	}
	       	else
	       	{
	       		
	       		actionWifiButton.setImageResource(R.drawable.wifi_btn_off);
	       		wifiIcon.setVisibility(View.INVISIBLE);
	       	}
	       	
	       	if(deviceStatus.isBluetoothEnabled())
	       		bluetoothButton.setImageResource(R.drawable.bt_btn_on);
	        else
	        	bluetoothButton.setImageResource(R.drawable.bt_btn_off);
	       	
	       	if(deviceStatus.getRingerMode()==AudioManager.RINGER_MODE_SILENT)
	            silentButton.setImageResource(R.drawable.silent_btn_on);
	        else
	        	silentButton.setImageResource(R.drawable.silent_btn_off);
	 }
	
	/**
	 * Static, so its value is shared by all instances. Set when a camera press is sent to page 0,
	 * and cleared in onActivityCreated.
	 */
	static boolean swipeLocked=false;
	
	/**
	 * The raw Y of the last event. Each move scrolls by the change since then, and the launch
	 * check reads it.
	 */
	float lastTouchY;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("touch", "true");
		// For buttons other than the camera, DOWN and UP fall through to return false, so the view
		// still handles the tap and fires onClick. Camera events return true and consume the
		// gesture.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		{
				
			Log.d("touch", "down");
			initialRawX=(int) event.getRawX();
			initialRawY=(int) event.getRawY();
			startRawX=(int) event.getRawX();
			startRawY=(int) event.getRawY();
			lastTouchY=event.getRawY(); 
			switch(v.getId())
			{
				case R.id.camera:
					// Every new press re-allows one bounce pass for the timer that ACTION_UP
					// starts.
					scrollingUp=false;
					scrollEnabled=true;
					if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("app_enabled", true))
						cameraButton.setImageResource(R.drawable.camera_btn_touch);
					// With a password set, the drag is disarmed and the pager moves to page 0, so
					// a drag cannot start the camera.
					if(LockerActivity.passwordSet)
					{
						cameraArmed=false;
						swipeLocked=true;
						LockerActivity.pager.setCurrentItem(0); 
						
					}
					else
					{
						cameraArmed=true;
					}
					
				return true;
				
				case R.id.battery:
					batteryButton.setImageResource(R.drawable.battery_btn_on);
					break;
					
				case R.id.settings:
					settingsButton.setImageResource(R.drawable.setting_touch);
					break;
					
				case R.id.action_call:
					callButton.setImageResource(R.drawable.call_touch);
					break;
					
				 case R.id.flash:
					 flashButton.setImageResource(R.drawable.torch_touch);
				 	 break;	
				 	 
				 case R.id.alarm:
					 alarmButton.setImageResource(R.drawable.alarm_touch);
					 break;
					 
				 case R.id.calc:
					 calcButton.setImageResource(R.drawable.calculator_touch);
				 	 break;	
				 	 
				 case R.id.action_camera:
					 actionCameraButton.setImageResource(R.drawable.cam_touch);
				 	 break;	
			}
		}
		break;
			
		
		case MotionEvent.ACTION_UP:
			switch(v.getId())
			{
				case R.id.camera:
				{
					if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("app_enabled", true))
						cameraButton.setImageResource(R.drawable.camera_btn);
					
						Log.d("main_layout",mainLayout.getScrollY()+"");
					
						// nudge the layout up by 50px and back down once, then stop
						final Timer timer=new Timer();
						 // A 1 ms timer steps the layout one pixel per tick on the UI thread.
						 // Example: released at scrollY 300, it counts down to 0. Because
						 // scrollEnabled is true, it then climbs to 50, clears scrollEnabled,
						 // falls back to 0, and cancels the timer.
						 timer.scheduleAtFixedRate(new TimerTask() {
					            
					            @Override
					            public void run() {
					            	// The timer thread may not touch views, so each step runs on
					            	// the UI thread. The try keeps a failed step from stopping the
					            	// timer.
					            	getActivity().runOnUiThread(new Runnable() {
					                    
					                    @Override
					                    public void run() {
					                    	try{

					                    			if(scrollingUp)
					                    			{
					                    				if(mainLayout.getScrollY()>=50)
					                    				{
					                    					scrollingUp=false;
					                    					scrollEnabled=false;
				
					                    				}
					                    				else{
					                    						mainLayout.scrollTo(0, mainLayout.getScrollY()+1);
					                    				}
				           				
					                    			}
					                    			else
					                    			{
					                    				if(mainLayout.getScrollY()<=0)
					                    				{
					                    					if(scrollEnabled)
					                    						scrollingUp=true;
					                    					else
					                    						timer.cancel();
				                    					         
					                    				}
					                    				else
					                    				{
					                    					mainLayout.scrollTo(0, mainLayout.getScrollY()-1);
					                    				}
					                    			}
					                    	}catch(Exception e)
					                    	{
					                    		e.printStackTrace();
					                    	}
					                    }
					            	});
					                
					            }
					        }, 0, 1);
					}
				
				return true;
				
				case R.id.battery:
					batteryButton.setImageResource(R.drawable.battery_btn_off);
					break;
					
				case R.id.settings:
					settingsButton.setImageResource(R.drawable.setting);
					break;
				case R.id.action_call:
					callButton.setImageResource(R.drawable.square_call);
					break;
					
				 case R.id.flash:
					 flashButton.setImageResource(R.drawable.square_like);
				 	 break;	
				 	 
				 case R.id.alarm:
					 alarmButton.setImageResource(R.drawable.square_clock);
					 break;
					 
				 case R.id.calc:
					 calcButton.setImageResource(R.drawable.square_cal);
				 	 break;	
				 	 
				 case R.id.action_camera:
					 actionCameraButton.setImageResource(R.drawable.square_camera);
				 	 break;	
			}
		
			break;
		case MotionEvent.ACTION_MOVE:
		{
		Log.d("touch", "action_move="+event.getRawY());
		switch(v.getId())
		{
		case R.id.camera:
		{ 

				// Fires once the finger reaches the top third of the screen. For example, with a
				// height of 1920, the threshold is Y below 640.
				if(lastTouchY<screenHeight/3 && cameraArmed)
				{	
					cameraArmed=false;			
					if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("app_enabled", true))
					{
						Intent intent=null;
						try{
							
							intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivity(intent);
						}catch(Exception e)
						{
							e.printStackTrace();
							Intent buttonDown = new Intent();
							buttonDown.setAction(Intent.ACTION_CAMERA_BUTTON);
							buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
							getActivity().sendOrderedBroadcast(buttonDown, null);
						}
						
					}
					else
					{
						String packageName=PreferenceManager.getDefaultSharedPreferences(getActivity()).
											getString("package", "play");
						
						// "play" is the default for the package preference and means no app was
						// chosen, so a store search is opened instead. The early return skips the
						// scroll below.
						if(packageName.equals("play"))
						{
							try{
								Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:ExamplePublisher"));  // list the publisher's apps
								startActivity(intent);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
							return true;
						}
						
					        // Launch order: the package's launch intent, then the package name
					        // used as an action, then an explicit component built from the stored
					        // class name. A toast shows only if the last of these fails.
					        Intent launchIntent=getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
					        
					        try{
					            if(launchIntent!=null)
					                startActivity(launchIntent);
					            else
					                startActivity(new Intent(packageName));
					        }
					        catch(ActivityNotFoundException e)
					        {
					        	try{
					        	String className=PreferenceManager.getDefaultSharedPreferences(getActivity()).
										getString("classname", "play");
					        	
					        	Intent componentIntent = new Intent();
					        	componentIntent.setComponent(new ComponentName(packageName, className));
					        	startActivity(componentIntent);
					        	}catch(Exception e2)
					        	{
					        		e2.printStackTrace();
					        		 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_launching), Toast.LENGTH_SHORT ).show();
					        	}
					            e.printStackTrace();
					            Log.e("ERROR", "Unable to launch '"+packageName+"': "+e.getMessage());
					        }
					}
				}
				
				// The scroll is the negative of the finger's movement, so the layout follows the
				// finger. Moving up 30 px gives a delta of -30, and scrollBy(0, 30) moves the
				// content up.
				mainLayout.scrollBy(0, -(int)(event.getRawY()-lastTouchY));
				lastTouchY=event.getRawY();
				
				return true;
		}
		}
		}
		return true;
		}
		
		return false;
	}
	
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	getActivity().finish();
	startActivity(getActivity().getIntent());
}


}
