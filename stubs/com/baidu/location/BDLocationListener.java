/*
 * Stand-in for BDLocationListener of the Baidu location SDK 3.x (com.baidu.location): told each
 * location report of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** 定位结果 */
	public void onReceiveLocation(BDLocation location);

	/** 周边兴趣点结果（本替身不报告） */
	public void onReceivePoi(BDLocation poiLocation);
}
