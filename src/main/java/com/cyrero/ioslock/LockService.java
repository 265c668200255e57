/*
 * Keeps the lock setup going in the background: it turns off the system keyguard on each start
 * command, listens for screen on and off broadcasts, and stops itself during calls. A call-state
 * listener stops the service when the phone rings or goes off hook, and starts it again when the
 * line is idle and the cb_enable preference is on. On destroy it sends a broadcast and drops its
 * listeners. restartService starts the service through the static context saved in onCreate, so it
 * depends on an instance having been created first.
 */
package com.cyrero.ioslock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class LockService extends Service {
	public int callState = TelephonyManager.CALL_STATE_IDLE;
	boolean stoppedForCall = false;	
	private final CallStateListener callStateListener = new CallStateListener();

	/**
	 * Set in onCreate and read by restartService and onStartCommand; it stays null until a first
	 * instance exists.
	 */
	private static Context context;
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);      
         
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        serviceEnabled = sp.getBoolean("cb_enable", true);

        // Starting the service from its own onCreate delivers an onStartCommand to this instance,
        // which is where the screen receiver is registered and the keyguard disabled.
        restartService();
        Log.i("LockService", "onCreateCalled + " + serviceEnabled);
		  
    }
    
    public static void restartService() {
    	Intent i;
    	try {
    		 i = new Intent(context,LockService.class);
    		 context.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	Log.i("LockService", "ServiceManager.startSerivce()...+ " + serviceEnabled );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
	     intent.setAction("FuckYou");
	     sendBroadcast(intent);
	     ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);

	     Log.d("LockService", "onDestroy()...");
		 unregisterReceiver(screenReceiver);
	 }
    

	@Override
    public int  onStartCommand (Intent intent, int flags, int startId) {
	     super.onStartCommand(intent, flags, startId);

	     Log.i("LockService", "onStartCommandCalled");
	     // Only the first start command registers the receiver, which onDestroy unregisters.
	     if (screenReceiver == null)
	    	 registerScreenReceiver();
	     SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	     serviceEnabled = sp.getBoolean("cb_enable", true);
	     
		 KeyguardManager mKeyGuardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		 KeyguardManager.KeyguardLock mLock = mKeyGuardManager.newKeyguardLock("keyguard");
		 mLock.disableKeyguard();
		  	    
	     // START_STICKY asks the system to recreate the service after killing it for memory.
	     return START_STICKY;
	 }   
    
	 private void registerScreenReceiver() {
	        final IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
	        screenReceiver = new ScreenStateReceiver();
	        registerReceiver(screenReceiver, filter);
	 }
	
	 public ScreenStateReceiver screenReceiver;
	 public static boolean serviceEnabled = false;
    
    class CallStateListener extends PhoneStateListener {
    	@Override
    	public void onCallStateChanged(int state, String incomingNumber) {
    		super.onCallStateChanged(state, incomingNumber);

    		callState = state;
    		
    		// An idle line with the lock enabled sends a start command, which re-reads the
    		// preference and disables the keyguard again; the null check in onStartCommand keeps
    		// the receiver from being registered twice.
    		if (callState == TelephonyManager.CALL_STATE_IDLE && LockService.serviceEnabled) {
    			Intent intent = new Intent(LockService.this, LockService.class);
				startService(intent);
    		} else if (callState == TelephonyManager.CALL_STATE_OFFHOOK 
			|| callState == TelephonyManager.CALL_STATE_RINGING) {
    			stoppedForCall = true;
    			stopSelf();
    		}		    		    		
    	}
    }

}
