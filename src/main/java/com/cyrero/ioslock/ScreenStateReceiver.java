package com.cyrero.ioslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockService. Opens the lock screen as a new task when the screen goes off or on
 * and the lock is enabled.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action))
				&& LockService.serviceEnabled) {
			Intent lockIntent = new Intent(context, LockerActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockIntent);
		}
	}
}
