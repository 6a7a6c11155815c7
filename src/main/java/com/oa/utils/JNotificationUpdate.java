package com.oa.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.oa.application.OA_Application;

public class JNotificationUpdate
{
	private static Context context;
	private static String tag = "jj";

	/**
	 * 获取本地已安装的VersionName
	 * 
	 * @param context
	 * @return versionName
	 */
	public static String getLocalVersion(Context context)
	{
		JNotificationUpdate.context = context;
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo;
		// This value is returned unchanged when the package lookup throws NameNotFoundException.
		String versionName = "99999";
		try
		{
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		Log.v(tag, "curVersionName is:" + versionName);
		return versionName;
	}


	/**
	 * 检查新老版本，mode为比较模式：字符不等于或数值大于，
	 * 分别为MODE_UNEQUAL和MODE_GREATER_ZHAN
	 * @param curVersionName 当前VersionName
	 * @param newVersionName 最新VersionName
	 * @param mode 比较模式
	 * @param downloadURL 下载地址
	 */
	public static void checkVersion(String curVersionName, String newVersionName, String mode, String downloadURL)
	{
		checkVersion(null, curVersionName, newVersionName,mode, downloadURL);

	}
	
	/**
	 * 检查新老版本，mode为比较模式：字符不等于或数值大于，
	 * 分别为MODE_UNEQUAL和MODE_GREATER_ZHAN
	 * @param modelName 下载时显示的名称，为null时使用应用名
	 * @param curVersionName
	 * @param newVersionName
	 * @param mode
	 * @param downloadURL
	 */
	public static void checkVersion(String modelName, String curVersionName, String newVersionName, String mode, String downloadURL)
	{

		// The two mode checks are independent if statements, but a mode string can equal at most
		// one constant, so at most one branch runs. Any other mode does nothing.
		if (mode.equals(MODE_UNEQUAL))
		{

			if (curVersionName.equals(newVersionName))
			{
				Log.v(tag, "等于");
				return;
			} else
			{
				Log.v(tag, "不等于");
				todownload(context, modelName, downloadURL);

			}
		}
		if (mode.equals(MODE_GREATER_ZHAN))
		{
			// In numeric mode, "2.1" against a current "2.0" compares 2.1 > 2.0 and starts the
			// download. A version name that is not a plain number makes parseDouble throw
			// NumberFormatException.
			if (Double.parseDouble(newVersionName.trim()) > Double
					.parseDouble(curVersionName.trim()))
			{
				todownload(context, modelName, downloadURL);
				Log.v(tag, "大于");
			} else
			{
				Log.v(tag, "其他");
			}
		}

	}
	public static String MODE_UNEQUAL = "unequal";
	public static String MODE_GREATER_ZHAN = "greater";

	public static void todownload(Context context, String modelName, String downloadURL)
	{
		String appName = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		appName = (String) pm.getApplicationLabel(applicationInfo);
		Log.v(tag, "name is :" + appName);
		
		// A non-null modelName overrides the application label as the name shown for the download.
		if(modelName!=null)
		{
			appName=modelName;
		}

		Intent downloadService = new Intent(context,
				JNotificationUpdateService.class);
		//表头，和文件名称
		downloadService.putExtra("appName", appName);
		//下载地址
		downloadService.putExtra("downloadURL", downloadURL);
		Log.v(JNotificationUpdate.tag, "准备启动下载服务");
		context.startService(downloadService);

	}
	
	/**
	 * 通知方式展示更新下载等信息
	 * @param context
	 * @param appName
	 * @param downloadURL
	 * @param bitmap 通知消息的展示图标
	 */
	public static void todownload_new(Context context, String appName, String downloadURL, Bitmap bitmap)
	{

		Intent downloadService = new Intent(context,
				JNotificationUpdateService.class);
		//表头，和文件名称
		downloadService.putExtra("appName", appName);
		//下载地址
		downloadService.putExtra("downloadURL", downloadURL);
		// The bitmap is not put in the intent; it is left on the application instance's
		// download_bitmap field before the service starts.
		OA_Application.getInstance().download_bitmap=bitmap;
		
		Log.v(JNotificationUpdate.tag, "准备启动下载服务");
		context.startService(downloadService);

	}

}
