/*
 * AdapterXmlParam calls it with the row type, the position and the requested switch value.
 */
package com.tech.custom;

public interface CallBackListener {
	void onVideoCallBack(int s32What, int s32Num, String strEnable);
}
