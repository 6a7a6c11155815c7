/*
 * Stand-in for CordovaWebViewClient of Apache Cordova 2.x (org.apache.cordova): the WebViewClient
 * of a Cordova web view; pages and the links in them open in the web view itself.
 */
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {

	protected CordovaInterface cordova;
	protected CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}
}
