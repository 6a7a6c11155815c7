package com.oa.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.oa.application.OA_Application;

import org.apache.http.Header;

import java.io.File;

/**
 * 版本更新：提示更新内容，下载服务器上的新版本（updateurl）并提示安装。
 * 强制更新时不能取消。
 */
public class UpdateManager {

	private Context mContext;
	// 安装包保存路径
	private static final String savePath = Environment.getExternalStorageDirectory() + "/OA/update/";
	private static final String saveFileName = savePath + "OA.apk";

	private ProgressDialog progressDialog;
	private AsyncHttpClient client;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新：显示更新提示框
	 */
	public void checkUpdateInfo() {
		showNoticeDialog();
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新提示  V" + OA_Application.getInstance().version);
		String content;
		if (OA_Application.getInstance().updatecontent != null
				&& !OA_Application.getInstance().updatecontent.equals("")) {
			content = OA_Application.getInstance().updatecontent;
		} else {
			content = "检测到服务器上有新的版本，是否现在下载更新？";
		}
		content = content.replace("\\", "");
		content = content.replace(":", ":\n");
		content = content.replace(",", ",\n");
		builder.setMessage(content);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (OA_Application.getInstance().isForceUpdate) {
			// 强制更新
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("软件下载");
		progressDialog.setMessage("下载中，请稍后···");
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		if (!OA_Application.getInstance().isForceUpdate) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// 取消下载
					client.cancelRequests(mContext, true);
					dialog.dismiss();
				}
			});
		}
		progressDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File apkFile = new File(saveFileName);
		client = new AsyncHttpClient();
		client.get(mContext, OA_Application.getInstance().updateurl, new FileAsyncHttpResponseHandler(apkFile) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (totalSize > 0) {
					progressDialog.setProgress((int) (bytesWritten * 100L / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				progressDialog.dismiss();
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apkfile) {
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

}
