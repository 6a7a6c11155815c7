/*
 * Stand-in for the JDialogUpdate of the com.jj.tool library: downloads a new APK over HTTP while
 * a horizontal ProgressDialog shows the percentage, then hands the file to the system installer.
 * Runs on the caller's worker thread; the caller reports the end itself through its handler.
 */
package com.jj.tool.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.jj.tool.handler.HttpHandler;

import org.apache.http.client.ClientProtocolException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JDialogUpdate {

	/**
	 * 下载并安装APK
	 *
	 * @throws ClientProtocolException 服务器没有返回文件（非 2xx 响应）
	 * @throws IOException 网络或文件读写错误
	 */
	public static void downloadAndInstallAPK(String url, String apkFileName,
			final ProgressDialog pd, HttpHandler h, final Activity a)
			throws ClientProtocolException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new ClientProtocolException("HTTP " + code + " " + url);
		}
		long total = conn.getContentLength();
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : a.getCacheDir();
		dir.mkdirs();
		final File apk = new File(dir, apkFileName);
		if (pd != null) {
			pd.setMax(100);
			pd.setProgress(0);
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(apk);
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (pd != null && total > 0) {
					pd.setProgress((int) (done * 100 / total));
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// 交给系统安装程序
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				a.startActivity(intent);
			}
		});
	}
}
