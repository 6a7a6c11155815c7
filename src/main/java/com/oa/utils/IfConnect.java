/*
 * Queries the ConnectivityManager of the stored Context for the active network. isNet reports
 * whether one exists and is connected or connecting, and NetType names its kind.
 */
package com.oa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IfConnect
{

	Context context = null;

	public IfConnect(Context context)
	{
		this.context = context;
	}

	public boolean isNet()
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null)
		{
			System.out.println("ld网络连接成功");
		} else
		{
			System.out.println("ld网络连接失败");
		}
		// The log line only tests for null, so it can report success while this method returns
		// false for a network that is not connecting.
		return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
	}

	public String NetType()
	{
		String internt = null;
		ConnectivityManager conManger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManger.getActiveNetworkInfo();
		if (network == null)
		{
			return "";
		}

		int nettype = network.getType();
		if (nettype == ConnectivityManager.TYPE_WIFI)
		{
			internt = "wifi";
			System.out.println("ld" + internt);
		} else if (nettype == ConnectivityManager.TYPE_MOBILE)
		{
			internt = "mobile";
			System.out.println("ld移动流量");
		}

		// Any type other than Wi-Fi or mobile leaves internt null, which differs from the empty
		// string returned when there is no network.
		return internt;
	}

}
