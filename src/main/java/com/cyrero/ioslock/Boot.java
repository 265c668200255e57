/*
 * Starts LockService when a broadcast arrives, but only if the "cb_enable" preference is true; it
 * defaults to false, so nothing starts until it is set.
 */
package com.cyrero.ioslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Boot extends BroadcastReceiver {
	public Boot() {
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		if(sPrefs.getBoolean("cb_enable", false))
			ctx.startService(new Intent(ctx,LockService.class));
			
	}
}
