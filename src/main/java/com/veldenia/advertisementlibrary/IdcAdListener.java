/*
 * Callbacks through which the library reports the exit choice in ExitAdActivity and failed ad
 * loads.
 */
package com.veldenia.advertisementlibrary;

public interface IdcAdListener {
	void onExit(boolean exit);

	void onAdFailed(boolean failed);
}
