/*
 * Stand-in for CordovaInterface of Apache Cordova 2.x (org.apache.cordova.api): what a plugin
 * sees of the screen hosting the web view.
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {

	/** 承载网页的 Activity */
	public Activity getActivity();
}
