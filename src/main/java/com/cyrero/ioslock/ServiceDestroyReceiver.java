/*
 * Restarts LockService through its static restartService whenever a broadcast it is registered for
 * arrives, after logging the action.
 */
package com.cyrero.ioslock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceDestroyReceiver extends BroadcastReceiver {

	private final String serviceName = "LockService";
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d(serviceName, "ServeiceDestroy onReceive...");
        Log.d(serviceName, "action:" + intent.getAction());
        Log.d(serviceName, "ServeiceDestroy auto start service...");
        LockService.restartService();
		
	}

}
