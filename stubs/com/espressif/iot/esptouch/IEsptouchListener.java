package com.espressif.iot.esptouch;

/**
 * Part of the stand-in for the ESPTouch library (not served by the registries here), with the
 * members the Wi-Fi screen calls.
 */
public interface IEsptouchListener {
	/** Called on the task's thread for each device that answered, as it comes. */
	void onEsptouchResultAdded(IEsptouchResult result);
}
