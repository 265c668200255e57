package com.cyrero.ioslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows ACTION_BATTERY_CHANGED on the lock face: the percent, the charge mark while plugged in,
 * and the level on the battery image (a clip drawable, level 0 to 10000).
 */
public class BatteryReceiver extends BroadcastReceiver {

	private final TextView percent;
	private final ImageView charge;
	private final ImageView image;

	public BatteryReceiver(TextView percent, ImageView charge, ImageView image) {
		this.percent = percent;
		this.charge = charge;
		this.image = image;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int batteryPercent = level * 100 / scale;
		percent.setText(batteryPercent + "%");
		boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		charge.setVisibility(plugged ? View.VISIBLE : View.GONE);
		image.setImageLevel(batteryPercent * 100);
	}
}
