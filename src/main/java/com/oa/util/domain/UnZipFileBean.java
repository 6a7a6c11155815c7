/*
 * Records, as a row of the ORMLite table UnZipFileBean, which download URL was unpacked, to which
 * extraction path, and under which archive file name. Each row links one download to the place its
 * contents were extracted.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 解压文件保存路径
 */
@DatabaseTable(tableName = "UnZipFileBean")
public class UnZipFileBean implements Serializable {

	private static final long serialVersionUID = 2778097497237765369L;

	/**
	 * Generated by ORMLite on insert; the class offers no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 下载地址
	@DatabaseField
	private String downloadURL;
	// 解压路径
	@DatabaseField
	private String extractPath;
	// 压缩文件名
	@DatabaseField
	private String zipFileName;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getExtractPath() {
		return extractPath;
	}

	public void setExtractPath(String extractPath) {
		this.extractPath = extractPath;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

}
