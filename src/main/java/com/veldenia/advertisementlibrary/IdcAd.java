/*
 * Loads two JSON ad feeds on background threads and opens the ad screens. The constructor clears
 * the static exit lists, builds both feed URLs by decrypting a fixed prefix and appending the
 * decrypted path, and starts both load tasks. JsonLoadTask picks the first ad whose package is not
 * installed; ImageLoadTask then downloads its background and cross images into static fields and
 * starts MainActivity. ExitAdLoadTask fills the lists that ExitAdActivity reads, and showExitAd
 * opens it. The static listener hears failures, so it must be set before any task ends.
 */
package com.veldenia.advertisementlibrary;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IdcAd {
	Activity activity;
	/**
	 * Written by ImageLoadTask and read through the static getters.
	 */
	static Drawable bg;
	static Bitmap cross_img;
	static String link = "";
	/**
	 * One listener for all instances and ExitAdActivity; null until setOnAdListener is called.
	 */
	static IdcAdListener listner;
	static int orientation;


	/**
	 * Written by JsonLoadTask's worker thread and read later in onPostExecute and ImageLoadTask.
	 */
	String background = "";
	String cross = "";
	String pkgname = "";
	/**
	 * Decrypted by SecureString in the constructor and used as the prefix for the feed path.
	 */
	String url = "z/V8StyLSIgUYTTsX7+TigeLxqNFhl9LekGfrUkx+zd7PIwYkO5MNuLvAPbB5mtq";
	String exiturl = "z/V8StyLSIgUYTTsX7+TigeLxqNFhl9LekGfrUkx+zd7PIwYkO5MNuLvAPbB5mtq";

	/**
	 * Scratch fields for the entry ExitAdLoadTask is reading.
	 */
	String exit_bg,exit_link, exit_package;

	/**
	 * Same index in the three lists is one entry; they are appended together so their sizes stay
	 * equal.
	 */
	static ArrayList<String> exit_pkgname = new ArrayList<String>();
	static ArrayList<String> exit_links = new ArrayList<String>();
	static ArrayList<String> exit_background = new ArrayList<String>();
	/**
	 * Volatile because ExitAdLoadTask's worker thread writes it and showExitAd reads it on the UI
	 * thread.
	 */
	public static volatile boolean exitadshow = false;

	public IdcAd(){

	}

	public IdcAd(Activity main, String feedPath, String exitFeedPath) {
		activity = main;
		// Each load fills the exit lists anew.
		exit_pkgname.clear();
		exit_links.clear();
		exit_background.clear();
		exitadshow = false;
		url = SecureString.decryptIt(url) + SecureString.decryptIt(feedPath);
		exiturl = SecureString.decryptIt(exiturl) + SecureString.decryptIt(exitFeedPath);
		new JsonLoadTask().execute();
		new ExitAdLoadTask().execute();
		orientation = activity.getResources().getConfiguration().orientation;

	}

	static Drawable getBackground(){
		return bg;
	}

	static Bitmap getCross(){
		return cross_img;
	}

	static String getLink(){
		return link;
	}

	/**
	 * Blocking network read, so only called from ImageLoadTask's worker; any failure, such as a
	 * bad URL or an undecodable stream, yields null.
	 */
	Bitmap getBitmap(String url) {
		Bitmap bm = null;
		Log.d("Login", "Loading Picture");
		try {
			URL aURL = new URL(url);
			bm = BitmapFactory.decodeStream((InputStream) aURL.getContent());
		} catch (Exception e) {
			Log.d("TAG", "Loading Picture FAILED");
			e.printStackTrace();
		}
		return bm;
	}
	static int getOrientation(){
		return orientation;
	}
	/**
	 * failed is set in doInBackground and read in onPostExecute, so a failure is reported once,
	 * not twice.
	 */
	private class JsonLoadTask extends AsyncTask<Void, Integer, Void>{
		boolean failed = false;

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("started", "jsonloading");
			InputStream is=null;
			HttpClient client=null;
			HttpGet get=null;
			try
			{
				client=new DefaultHttpClient();
				try
				{
					get=new HttpGet(url);
					HttpResponse response=client.execute(get);
					HttpEntity entity = response.getEntity();
					is=entity.getContent();	
					JsonFactory jFactory = new JsonFactory();
					JsonParser jsParser = jFactory.createParser(is); 
					JsonToken token = jsParser.nextToken();
					String fieldname;
					// Only a top-level array of objects is read; anything else leaves pkgname
					// empty, which onPostExecute reports as a failure.
					if(token == JsonToken.START_ARRAY){
						while(token != JsonToken.END_ARRAY){
							token = jsParser.nextToken();
							if(token == JsonToken.START_OBJECT){
								while(token != JsonToken.END_OBJECT){
									token = jsParser.nextToken();
									if(token == JsonToken.FIELD_NAME){
										fieldname = jsParser.getCurrentName();
										// Moves onto the value so getText returns it; names match
										// case-insensitively.
										jsParser.nextToken();
										if(fieldname.compareToIgnoreCase("link") == 0){
											link = jsParser.getText();
										}
										else if(fieldname.compareToIgnoreCase("background") == 0){
											background = jsParser.getText();
										}
										else if(fieldname.compareToIgnoreCase("cross") == 0){
											cross = jsParser.getText();
										}
										else if(fieldname.compareToIgnoreCase("package") == 0){
											pkgname = jsParser.getText();
										}
									}

									Log.d("cross", cross);
									Log.d("background", background );
									Log.d("pkg", pkgname);
								}
								// Stop at the first ad whose app is not installed yet
								if(isPackageExisted(pkgname)){
									// Clearing pkgname means an array where every app is installed
									// ends with it empty; e.g. A installed, B not: A is skipped
									// and the loop stops holding B's fields.
									pkgname = "";
									continue;
								}
								else
									break;
							}
						}
					}
					Log.d("cross", cross);
					Log.d("background", background );
					Log.d("pkg", pkgname);

				}
				catch(Exception e)
				{
					e.printStackTrace();
					failed = true;
					// doInBackground runs off the UI thread, so the callback is posted to it.
					activity.runOnUiThread(new Runnable() {

						public void run() {
							listner.onAdFailed(false);

						}
					});
				}
				finally
				{
					// Shuts the client down whether parsing succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				failed = true;
				activity.runOnUiThread(new Runnable() {

					public void run() {
						listner.onAdFailed(false);

					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.d("cross", cross);
			Log.d("background", background );
			Log.d("pkg", pkgname);
			// A failure was reported already.
			if(failed)
				return;
			// A non-empty pkgname means an uninstalled ad was found, so its images are fetched
			// next.
			if(!pkgname.equals(""))
				new ImageLoadTask().execute();
			else{
				activity.runOnUiThread(new Runnable() {

					public void run() {
						listner.onAdFailed(false);

					}
				});
			}
		}

	}
	
	/**
	 * True when the package is installed; NameNotFoundException means it is not.
	 */
	public boolean isPackageExisted(String pName) {
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(pName, PackageManager.GET_META_DATA);
			return true;
		} 
		catch (PackageManager.NameNotFoundException e)
		{	
			return false;
		}
	}
	
	/**
	 * Errors only clear exitadshow; unlike JsonLoadTask, the listener is never told.
	 */
	private class ExitAdLoadTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("started", "jsonloading");
			InputStream is=null;
			HttpClient client=null;
			HttpGet get=null;
			try
			{
				client=new DefaultHttpClient();
				try
				{
					get=new HttpGet(exiturl);
					HttpResponse response=client.execute(get);
					HttpEntity entity = response.getEntity();
					is=entity.getContent();	
					JsonFactory jFactory = new JsonFactory();
					JsonParser jsParser = jFactory.createParser(is); 
					JsonToken token = jsParser.nextToken();
					String fieldname;
					if(token == JsonToken.START_ARRAY){
						while(token != JsonToken.END_ARRAY){
							token = jsParser.nextToken();
							if(token == JsonToken.START_OBJECT){
								// An entry keeps no field of the one before it.
								exit_bg = exit_link = exit_package = null;
								while(token != JsonToken.END_OBJECT){
									token = jsParser.nextToken();
									if(token == JsonToken.FIELD_NAME){
										fieldname = jsParser.getCurrentName();
										jsParser.nextToken();
										if(fieldname.compareToIgnoreCase("link") == 0){
											exit_link = jsParser.getText();
										}
										else if(fieldname.compareToIgnoreCase("background") == 0){
											exit_bg = jsParser.getText();
										}
										else if(fieldname.compareToIgnoreCase("package") == 0){
											exit_package = jsParser.getText();
										}
									}
								}
								// Only offer apps that are not installed yet
								if(isPackageExisted(exit_package))
									continue;

								else{
									exit_background.add(exit_bg);
									exit_links.add(exit_link);
									exit_pkgname.add(exit_package);
									// Entries without a link are still stored, but only one with a
									// link enables the exit ad.
									if(exit_link != null)
										exitadshow = true;

								}
							}
						}
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Entries added before the error stay in the lists, yet the exit ad stays
					// hidden.
					exitadshow = false;

				}
				finally
				{
					client.getConnectionManager().shutdown();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				exitadshow = false;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Logs the main ad fields, not the exit entries.
			Log.d("cross", cross);
			Log.d("background", background );
			Log.d("pkg", pkgname);
		}

	}

	/**
	 * Does nothing until ExitAdLoadTask has kept a linked entry, so a call before that task ends
	 * shows nothing.
	 */
	public void showExitAd(){
		if(exitadshow)
		{
			Intent intent = new Intent(activity, ExitAdActivity.class);
			activity.startActivity(intent);
		}
	}
	private class ImageLoadTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// A failed download still yields a drawable, wrapping a null bitmap, which
				// onPostExecute checks.
				bg = new BitmapDrawable(activity.getResources(),getBitmap(background));
				cross_img = getBitmap(cross);
				Log.d("height", ""+bg.getIntrinsicHeight() );
			}
			catch(Exception e)
			{
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// getBitmap gives null for an image that could not be loaded.
			if(((BitmapDrawable) bg).getBitmap() == null || cross_img == null){
				listner.onAdFailed(false);
				return;
			}
			// Reached only when both images loaded.
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);

		}

	}

	/**
	 * Replaces the static listener for every instance and for ExitAdActivity.
	 */
	public void setOnAdListener(IdcAdListener ext)
	{
		listner = ext;
	}
}
