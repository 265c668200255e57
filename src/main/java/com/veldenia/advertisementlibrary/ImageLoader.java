package com.veldenia.advertisementlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images by URL off the UI thread, one at a time in request order, keeps them in a small
 * memory cache, and sets them on their views on the UI thread.
 */
public class ImageLoader {

	private final Activity activity;
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache.get(url);
				if (bitmap == null) {
					try {
						InputStream in = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						cache.put(url, bitmap);
					} catch (Exception e) {
						Log.e("ImageLoader", "Unable to load " + url, e);
						return;
					}
				}
				final Bitmap loaded = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}
}
