/*
 * Shows a full-screen exit ad that pages through the exit entries IdcAd's ExitAdLoadTask stores in
 * three parallel static lists, where one index picks one entry in every list. pos is the shared
 * index: next and prev move it with wrap-around and reload the image. Tapping the image or the
 * download text opens the store page for the current entry's package. Confirm calls the static
 * listener's onExit(true) before closing, so setOnAdListener must have run; cancel only closes.
 */
package com.veldenia.advertisementlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ExitAdActivity extends Activity {

	ImageView exit,next,prev,cancel;
	TextView download;
	ImageView image;
	ImageLoader loader;
	/**
	 * Current entry index, kept within 0..exit_background.size()-1 by the next and prev handlers.
	 */
	int pos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, so this call must stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_exit_ad_activitivity);
		exit = (ImageView) findViewById(R.id.confirm_exit);
		next = (ImageView) findViewById(R.id.next);
		prev = (ImageView) findViewById(R.id.prev);
		image = (ImageView) findViewById(R.id.ad_img);
		download = (TextView) findViewById(R.id.download);
		cancel = (ImageView) findViewById(R.id.cancel_exit);
		loader = new ImageLoader(ExitAdActivity.this);

		// With no exit entries the ad image is not loaded, and the image and download handlers
		// fall back to a fixed package.
		if(IdcAd.exit_pkgname.size() > 0)
			loader.DisplayImage(IdcAd.exit_background.get(0), image);
		exit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Tells the host the user chose to leave; the activity closes either way.
				IdcAd.listner.onExit(true);

				finish();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		download.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With no entries, opens a fixed package's page with the market scheme, then as a
				// web URL if no app handles market links.
				if(IdcAd.exit_pkgname.size() == 0){
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.sampleapp")));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.sampleapp")));
					}
				}
				else{
					// A null package leaves the click with no effect.
					if(IdcAd.exit_pkgname.get(pos) != null){
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + IdcAd.exit_pkgname.get(pos))));
						} catch (android.content.ActivityNotFoundException anfe) {
							// Falls back to the link stored at the same index, which
							// ExitAdLoadTask added with this package.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IdcAd.exit_links.get(pos))));
						}
					}
				}
			}
		});

		image.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Same rules as the download handler.
				if(IdcAd.exit_pkgname.size() == 0){
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.sampleapp")));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.sampleapp")));
					}
				}
				else{
					if(IdcAd.exit_pkgname.get(pos) != null){
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + IdcAd.exit_pkgname.get(pos))));
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IdcAd.exit_links.get(pos))));
						}
					}
				}


			}
		});

		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if(IdcAd.exit_pkgname.size() == 0){

				}
				else{
					// With 3 backgrounds, pos 2 becomes 3 and wraps to 0.
					pos++;
					if(pos >= IdcAd.exit_background.size())
						pos = 0;
					loader.DisplayImage(IdcAd.exit_background.get(pos), image);
				}
			}
		});

		prev.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(IdcAd.exit_pkgname.size() == 0){
					
				}
				else{
					// With 3 backgrounds, pos 0 becomes -1 and wraps to 2.
					pos--;
					if(pos < 0)
						pos = IdcAd.exit_background.size()-1;
					loader.DisplayImage(IdcAd.exit_background.get(pos), image);
				}
			}
		});
	}
}
