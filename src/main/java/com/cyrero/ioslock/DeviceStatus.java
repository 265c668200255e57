/*
 * Reads the action center's Wi-Fi, Bluetooth and ringer state from the system services on each
 * call, caching nothing, so each answer reflects the moment it is asked.
 */
package com.cyrero.ioslock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

/**
 * The state of the action center's toggles, read from the system services.
 */
public class DeviceStatus {

	private final Context context;

	public DeviceStatus(Context context) {
		this.context = context;
	}

	public boolean isWifiEnabled() {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter, and that case counts as off.
		return adapter != null && adapter.isEnabled();
	}

	public int getRingerMode() {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}
}
