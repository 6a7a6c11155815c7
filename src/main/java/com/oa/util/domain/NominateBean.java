/*
 * Describes one recommended app for display, with its download URL, icon URL, name, package name
 * and description, plus the decoded icon as a Bitmap. It is a plain in-memory holder, not an
 * ORMLite table and not Serializable, so it is not persisted or passed through an Intent as an
 * extra.
 */
package com.oa.util.domain;

import android.graphics.Bitmap;

/**
 * 推荐软件
 */
public class NominateBean {

	// 下载地址
	private String downloadurl;
	// 图标地址
	private String logourl;
	// 名称
	private String name;
	// 包名
	private String packagename;
	// 说明
	private String remark;
	/**
	 * Starts null and holds a decoded icon only after setBitmap is called, so check it for null
	 * before drawing.
	 */
	private Bitmap bitmap;

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
