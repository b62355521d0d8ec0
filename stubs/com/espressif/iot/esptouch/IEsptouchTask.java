package com.espressif.iot.esptouch;

import java.util.List;

/**
 * Part of the stand-in for the ESPTouch library (not served by the registries here), with the
 * members the Wi-Fi screen calls.
 */
public interface IEsptouchTask {
	void setEsptouchListener(IEsptouchListener listener);

	/** Blocks until count devices answered, the timeout passed or interrupt(); never empty. */
	List<IEsptouchResult> executeForResults(int count);

	void interrupt();
}
