package com.oa.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;

import org.apache.http.Header;

import java.io.File;

/**
 * 后台下载服务：在通知栏显示下载进度，下载完成后提示安装。
 * Intent参数：appName（通知标题和文件名），downloadURL（下载地址）；
 * 通知图标取OA_Application.download_bitmap。
 */
public class JNotificationUpdateService extends Service {

	private static final String tag = "jj";

	private NotificationManager notificationManager;
	private AsyncHttpClient client;
	// 正在进行的下载数
	private int running = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		client = new AsyncHttpClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String appName = intent.getStringExtra("appName");
		String downloadURL = intent.getStringExtra("downloadURL");
		Bitmap icon = OA_Application.getInstance().download_bitmap;
		Log.v(tag, "开始下载：" + appName + " " + downloadURL);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.v(tag, "SD卡不可用");
			stopSelfIfIdle();
			return START_NOT_STICKY;
		}
		File updateDir = new File(Environment.getExternalStorageDirectory() + "/konkaUpdateApplication/");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		File updateFile = new File(updateDir + "/" + appName + ".apk");
		running++;
		download(appName, downloadURL, icon, updateFile);
		return START_NOT_STICKY;
	}

	private void download(final String appName, String downloadURL, final Bitmap icon, final File updateFile) {
		// 每个下载使用自己的通知
		final int notificationId = appName.hashCode();
		final Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher1);
		if (icon != null) {
			builder.setLargeIcon(icon);
		}
		builder.setContentTitle(appName);
		builder.setContentText("正在下载：0%");
		builder.setTicker("开始下载" + appName);
		builder.setOngoing(true);
		builder.setProgress(100, 0, false);
		notificationManager.notify(notificationId, builder.build());

		client.get(downloadURL, new FileAsyncHttpResponseHandler(updateFile) {

			private int lastProgress = 0;

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (totalSize <= 0) {
					return;
				}
				int progress = (int) (bytesWritten * 100L / totalSize);
				// 每增加1%才刷新通知
				if (progress > lastProgress) {
					lastProgress = progress;
					builder.setContentText("正在下载：" + progress + "%");
					builder.setProgress(100, progress, false);
					notificationManager.notify(notificationId, builder.build());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// 记录已下载，推荐软件列表据此显示"安装"
				SharedPreferences sp = getSharedPreferences("install", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(appName, true);
				editor.commit();

				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");

				// 下载完成：通知栏点击安装
				PendingIntent pendingIntent = PendingIntent.getActivity(JNotificationUpdateService.this,
						notificationId, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentText("下载完成，点击安装");
				builder.setProgress(0, 0, false);
				builder.setOngoing(false);
				builder.setAutoCancel(true);
				builder.setContentIntent(pendingIntent);
				notificationManager.notify(notificationId, builder.build());

				// 自动提示安装
				startActivity(installIntent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Log.v(tag, "下载失败：" + appName);
				builder.setContentText("下载失败");
				builder.setProgress(0, 0, false);
				builder.setOngoing(false);
				builder.setAutoCancel(true);
				notificationManager.notify(notificationId, builder.build());
			}

			@Override
			public void onFinish() {
				running--;
				stopSelfIfIdle();
			}
		});
	}

	private void stopSelfIfIdle() {
		if (running <= 0) {
			stopSelf();
		}
	}

}
