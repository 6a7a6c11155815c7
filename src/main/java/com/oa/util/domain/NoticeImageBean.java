/*
 * Holds one banner image in memory: whether it can be tapped, its image URL, the notice id it
 * leads to, a details text and the decoded Bitmap.
 */
package com.oa.util.domain;

import android.graphics.Bitmap;

/**
 * 广告图片
 */
public class NoticeImageBean {

	// 是否可点击
	private boolean clickable;
	// 图片地址
	private String url;
	// 通知ID
	private String noticeID;
	// 详情
	private String details;
	/**
	 * null until setBitmap stores a decoded image.
	 */
	private Bitmap bitmap;

	public boolean getClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
