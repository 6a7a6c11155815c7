/*
 * Plain holder that bundles download progress with the views and data a progress update needs. It
 * carries the byte counts, the target progress bar, text and image views, a JSON object, and the
 * zip path and extract directory. It has no ORMLite annotations and is not Serializable, so it is
 * never stored in the database.
 */
package com.oa.util.domain;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 下载进度（Handler消息）
 */
public class DownloadBean {

	// 已下载大小
	private long currentProgress;
	// 总大小
	private long totoal;
	/**
	 * The view references are held directly, so whoever reads this object updates exactly these
	 * views.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	private JSONObject jsonObject;
	// 压缩文件路径
	private String zipFilePath;
	// 解压目录
	private String extractDir;
	private ImageView downloadImageView;

	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public long getTotoal() {
		return totoal;
	}

	public void setTotoal(long totoal) {
		this.totoal = totoal;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	public String getExtractDir() {
		return extractDir;
	}

	public void setExtractDir(String extractDir) {
		this.extractDir = extractDir;
	}

	public ImageView getDownloadImageView() {
		return downloadImageView;
	}

	public void setDownloadImageView(ImageView downloadImageView) {
		this.downloadImageView = downloadImageView;
	}

}
