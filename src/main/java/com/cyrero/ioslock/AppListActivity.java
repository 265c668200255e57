/*
 * Lists the device's launchable apps so the user can pick one as the default app, saved in default
 * shared preferences as "package", "classname" and "iconpath". The first window focus starts
 * AppLoadTask, which runs loadApps off the UI thread and then starts IconLoadTask; only when icons
 * are ready is the adapter attached to the list. loadApps also fills three parallel lists
 * (packageNames, activityNames, appLabels) that the item-click handler reads by index. The search
 * box filters the loaded apps, and the arrow button slides the side panel of buttons away or back.
 */
package com.cyrero.ioslock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends Activity implements View.OnClickListener {

	ListView appList;
	/**
	 * Kept parallel to packageNames: the same index gives the launcher activity class recorded for
	 * that package.
	 */
	ArrayList<String> activityNames = new ArrayList<String>();
	private List<AppInfo> apps;
	TextView appsText;
	EditText searchBox;
	ImageView arrowButton, searchButton, marketButton, settingButton, backArrow;
	LinearLayout sideLayout;
	AppListAdapter adapter;
	Boolean enabled = false;
	/**
	 * Package name to icon, filled by IconLoadTask; a package without a launch intent maps to
	 * null.
	 */
	Map<String, Drawable> icons;
	boolean searchMode = false;
	private ArrayList<AppInfo> filteredApps =  new ArrayList<AppInfo>();
	ArrayList<String> appLabels = new ArrayList<String>();
	Handler handler = new Handler();
	/**
	 * Current arrow angle, always 0 or 180 after animateArrow.
	 */
	private int screenHeight, rotation = 0;
	/**
	 * Lets onWindowFocusChanged start the load only once per activity instance.
	 */
	boolean needsLoad = true;
	AppLoadTask appLoadTask;

	/**
	 * One list for each activity, so a load left running by an earlier instance can't fill it;
	 * onCreate clears it before each load.
	 */
	ArrayList<String> packageNames = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list_fragment);
		appLabels.clear();
		packageNames.clear();
		needsLoad = true; 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		
		appList = (ListView) findViewById(R.id.applist);
		appsText = (TextView) findViewById(R.id.apps_text);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/metro.ttf");
		appsText.setTypeface(tf);
		
		arrowButton = (ImageView) findViewById(R.id.applist_arrow);
		backArrow = (ImageView) findViewById(R.id.back_arrow);
		searchButton = (ImageView) findViewById(R.id.applist_search);
		settingButton = (ImageView) findViewById(R.id.applist_setting);
		marketButton = (ImageView) findViewById(R.id.applist_market);
		searchBox = (EditText) findViewById(R.id.search_box);
		sideLayout = (LinearLayout) findViewById(R.id.applist_side_layout);
		
		arrowButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		marketButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);
		
		// The adapter is not attached to appList here; IconLoadTask attaches it after icons load,
		// so the list stays empty until then.
		adapter = new AppListAdapter(getApplicationContext());
		animateArrow();
		
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final AppInfo app= (AppInfo) parent.getItemAtPosition(position);

			new AlertDialog.Builder(AppListActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Are you Sure")
					.setMessage("Make "+app.getLabel()+" Default App")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Saves the chosen package first, then the class name and icon path,
							// each with its own commit.
							SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							sprefs.edit().putString("package", app.getPackageName()).commit();
							String className = "";
							
							// packageNames is in query order while the list is sorted by label, so
							// the adapter position can't be used and the package is searched by
							// name; if it is absent, className stays "".
							for(int i = 0; i< packageNames.size();i++)
							{
								if(packageNames.get(i).equals(app.getPackageName()))
								{
									className = activityNames.get(i);
									break;
								}
							}
							sprefs.edit().putString("classname", className).commit();
							Bitmap bitmapToSave = null;
							
							try
							{
								// Fades the icon to alpha 80 before taking its bitmap; a missing
								// map, a null icon or a non-bitmap drawable all fall back to the
								// favorite_app image.
								Drawable d = icons.get(app.getPackageName());
								d.setAlpha(80);
						
								bitmapToSave = ((BitmapDrawable) d).getBitmap();
							}
							catch(Exception ex)
							{
								bitmapToSave = BitmapFactory.decodeResource(getResources(), R.drawable.favorite_app);
								ex.printStackTrace();
								
							}
							
							// The saved icon is made square at the camera button's width, e.g. a
							// 96 px wide button gives a 96x96 icon.
							int camera_width = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn).getWidth();
							
							bitmapToSave = Bitmap.createScaledBitmap(bitmapToSave, camera_width, camera_width, true);
							
							String pathToSave = saveIcon(bitmapToSave);
							// saveIcon returns only the directory, so the file name it writes is
							// appended here.
							sprefs.edit().putString("iconpath", pathToSave+"/icon.png").commit();
							Log.d("applistactivity", pathToSave+"/icon.png");
							finish();
						}
					})
					.setNegativeButton("No", null).show();
					
			}

			
	
		});
	
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering always starts from the full list; the match is a case-insensitive
				// substring, so an empty query keeps every app. After a rotation the restored search
				// text arrives before the apps are loaded.
				if(apps == null)
					return;
				filteredApps.clear();
				for(int i = 0; i < apps.size();i++)
				{
					Log.d("Editable", s.toString());
					Log.d("Editable", apps.get(i).getLabel());
					if(apps.get(i).getLabel().toLowerCase().contains(s.toString().toLowerCase()))
						filteredApps.add(apps.get(i));
				}
				adapter.setApps(filteredApps);
				adapter.notifyDataSetChanged();
				appsText.setText(""+filteredApps.size()+" Apps");
			}
		});
	}

	/**
	 * Writes the bitmap as PNG to icon.png in the private "idciphone" directory, replacing any
	 * earlier icon; the directory path is returned even if the write threw.
	 */
	private String saveIcon(Bitmap bitmapImage){
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("idciphone", Context.MODE_PRIVATE);
		File mypath=new File(directory,"icon.png");

		FileOutputStream fos = null;
		try {           

			fos = new FileOutputStream(mypath);

			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return directory.getAbsolutePath();
	}



	@Override
	public void onDestroy()
	{
		// Closes the loading dialog with its window; the load may still finish later.
		if(appLoadTask != null)
			appLoadTask.progressDialog.dismiss();
		super.onDestroy();
	}
	


	/**
	 * Queries every MAIN/LAUNCHER activity and keeps the first one seen per package, so an app
	 * with several launcher activities appears once. It runs on AppLoadTask's background thread
	 * and appends to the parallel field lists as it goes.
	 */
	private List<AppInfo> loadApps(boolean loadSystemApps) {
		List<AppInfo> apps = new ArrayList<AppInfo>();

		PackageManager manager = getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> infos = manager.queryIntentActivities(mainIntent, 0);
		for (int i = 0; i < infos.size(); i++) {
			ResolveInfo info = infos.get(i);
			ActivityInfo activityInfo = info.activityInfo;
			ApplicationInfo appInfo = activityInfo.applicationInfo;
			// FLAG_SYSTEM is the lowest bit, so this test finds system apps; when
			// loadSystemApps is true nothing is skipped.
			if(!loadSystemApps && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
			{
				//System App
				continue;
			}

			AppInfo app = new AppInfo();
			app.setLabel(activityInfo.applicationInfo.loadLabel(manager).toString());
			app.setPackageName(activityInfo.packageName);

			if(!packageNames.contains(activityInfo.packageName))
			{
				packageNames.add(activityInfo.packageName);
				activityNames.add(activityInfo.name);
				appLabels.add(app.getLabel());
				Log.i("Apps", i+": "+activityInfo.packageName);
				CharSequence description = activityInfo.applicationInfo.loadDescription(manager);
				if (description != null) {
					app.setDescription(description.toString());
				} else {
					app.setDescription("");
				}

				if (!apps.contains(app))
					apps.add(app);
			}

			
		}


		// Sorts by lowercased label so case doesn't split the order, e.g. "apple" comes before
		// "Banana".
		Collections.sort(apps, new Comparator<AppInfo>() {

			@Override
			public int compare(AppInfo app1, AppInfo app2) {
				return compareApps(app1, app2);
			}

			public int compareApps(AppInfo app1, AppInfo app2) {
				return app1.getLabel().toLowerCase()
						.compareTo(app2.getLabel().toLowerCase());
			}
		});

		return apps;
	}
	public void animateArrow()
	{
		// Turns 180 degrees from the current angle and holds the end pose; rotation 0 animates
		// 0→180 and becomes 180, and the next call animates 180→360 and wraps back to 0.
		RotateAnimation rotate = new RotateAnimation(rotation, 
				rotation + 180, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotation = (rotation + 180) % 360;
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(500);
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		arrowButton.startAnimation(rotate);
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.applist_arrow:
			// Whether the search button is shown is taken as whether the panel is expanded.
			if(searchButton.isShown())
			{
				// Slides the panel down by its height less the arrow height and 5 px; the gravity
				// and visibility change waits the same 1000 ms so the layout jumps only after the
				// animation ends.
				TranslateAnimation anim = new TranslateAnimation(0,0,0,sideLayout.getHeight() - arrowButton.getHeight() - 5);
				anim.setDuration(1000);
				sideLayout.startAnimation(anim);
				animateArrow();
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						sideLayout.setGravity(Gravity.BOTTOM);
						searchButton.setVisibility(View.GONE);
						marketButton.setVisibility(View.GONE);
						settingButton.setVisibility(View.GONE);
					} 
			
				},1000);
			}
			else
			{
				// Expanding starts the panel at the collapsed offset and slides it back to 0,
				// while the buttons are shown at once.
				TranslateAnimation anim = new TranslateAnimation(0,0,sideLayout.getHeight() - arrowButton.getHeight(),0);
				anim.setDuration(1000);
				sideLayout.startAnimation(anim);
				animateArrow();
				sideLayout.setGravity(Gravity.TOP);
				searchButton.setVisibility(View.VISIBLE);
				marketButton.setVisibility(View.VISIBLE);
				settingButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.applist_search:
			// Closing search hands the full list back to the adapter; opening it shows the count
			// of loaded packages.
			if(searchBox.isShown())
			{
				adapter.setApps(apps);
				adapter.notifyDataSetChanged();	
				backArrow.setVisibility(View.VISIBLE);
				appsText.setText("Apps");
				searchBox.setVisibility(View.GONE);
			}
			else
			{
				appsText.setText(""+packageNames.size()+" Apps");
				searchBox.setVisibility(View.VISIBLE);
				backArrow.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.applist_market:
			try
			{
				// Opens the store listing in a market app and uses the web address if no activity
				// handles the market: scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selnerel.effecto")));
			}
			catch(ActivityNotFoundException e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.selnerel.effecto")));
			}
			break;
		case R.id.applist_setting:
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			break;
		case R.id.back_arrow:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Loading waits for window focus and runs once; later focus changes, e.g. after a dialog
	    // closes, don't reload.
	    if(needsLoad)
	    {
	    	appLoadTask = new AppLoadTask();
	    	appLoadTask.execute();
	    	needsLoad = false;
	    }
	}

	private class AppLoadTask extends AsyncTask<AppInfo, Void, Void> {

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after apps was set in doInBackground, then hands a snapshot
			// array to the icon task.
			adapter.setApps(apps);
			new IconLoadTask().execute(apps.toArray(new AppInfo[apps.size()]));
			progressDialog.dismiss();
		}
		
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(AppListActivity.this);
			progressDialog.setMessage("Loading Installed Apps");
			// The dialog can't be cancelled, so the user waits until onPostExecute or onDestroy
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(AppInfo... params) {
			// Passing true keeps system apps as well, so the system-app filter in loadApps skips
			// nothing.
			apps = loadApps(true); // Load installed applications.
			return null;
		}
	}

	private class IconLoadTask extends AsyncTask<AppInfo, Void, Void> {

		@Override
		protected Void doInBackground(AppInfo... params) {

			// A new map each run, handed to the adapter once every package has been tried.
			icons = new HashMap<String, Drawable>();
			PackageManager pm = getApplicationContext().getPackageManager();
			for (AppInfo info : params) {
				Drawable icon = null;
				String packageName = info.getPackageName();
				try {
					if(pm.getLaunchIntentForPackage(packageName) != null )
					{
						icon = pm.getApplicationInfo(packageName, 0).loadIcon(getPackageManager());
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("ERROR", "Unable to find icon for package '" + packageName + "': " + e.getMessage());
				}
				icons.put(info.getPackageName(), icon);
			}
			adapter.setIcons(icons);
			return null;
		}

		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			// Attaching the adapter here is what first shows the list.
			appList.setAdapter(adapter);
		};

	}


}
