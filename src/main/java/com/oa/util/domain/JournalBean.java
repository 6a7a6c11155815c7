/*
 * Keeps one download job's state as an ORMLite row in the Journal table: the source URL, bytes
 * downloaded against the total size, a finished flag, read-progress counters, and where the
 * downloaded file and its extracted contents are stored. Every field is set and read through plain
 * accessors, and no method here updates progress or checks the counters against each other.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * DownLoadFileJournal
 * 
 * 
 */
@DatabaseTable(tableName = "Journal")
public class JournalBean implements Serializable {

	private static final long serialVersionUID = 5978290594452030075L;
	/**
	 * ORMLite generates this id on insert, and the class also exposes a public setter for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 下载URL
	@DatabaseField
	private String downloadURL;
	// 已下载好的文件大小
	@DatabaseField
	private long currentDownloadProgress;
	// 要下载的文件的长度
	@DatabaseField
	private long totalDownloadSize;
	// 是否下载完成
	@DatabaseField
	private boolean isFinish;

	// 要读取的数据总大小
	@DatabaseField
	private long maxReadProgress;
	// 当前读到哪了
	@DatabaseField
	private int currentReadProgress;
	// 当前读的总和是多少，如果已经读完了，那么 currentReadProgress和totalReadProgress应该相等
	// 已读总大小
	@DatabaseField
	private long totalReadProgress;

	// 下载链接后解压的路径
	@DatabaseField
	private String extractPath;

	// 下载完成后的保存文件的具体位置
	@DatabaseField
	private String downloadStorePath;

	// 下载完成后解压保存的文件夹
	@DatabaseField
	private String downloadStoreDir;

	/**
	 * currentReadProgress is an int while maxReadProgress and totalReadProgress are longs, so it
	 * holds at most Integer.MAX_VALUE (2147483647). Any long value must be narrowed before it is
	 * passed to this setter.
	 */
	public int getCurrentReadProgress() {
		return currentReadProgress;
	}

	public void setCurrentReadProgress(int currentReadProgress) {
		this.currentReadProgress = currentReadProgress;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public long getCurrentDownloadProgress() {
		return currentDownloadProgress;
	}

	public void setCurrentDownloadProgress(long currentDownloadProgress) {
		this.currentDownloadProgress = currentDownloadProgress;
	}

	public long getTotalDownloadSize() {
		return totalDownloadSize;
	}

	public void setTotalDownloadSize(long totalDownloadSize) {
		this.totalDownloadSize = totalDownloadSize;
	}

	/**
	 * isFinish defaults to false. ORMLite persists the field directly, not through this
	 * isFinish/setFinish pair.
	 */
	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public long getMaxReadProgress() {
		return maxReadProgress;
	}

	public void setMaxReadProgress(long maxReadProgress) {
		this.maxReadProgress = maxReadProgress;
	}

	public long getTotalReadProgress() {
		return totalReadProgress;
	}

	public void setTotalReadProgress(long totalReadProgress) {
		this.totalReadProgress = totalReadProgress;
	}

	public String getExtractPath() {
		return extractPath;
	}

	public String getDownloadStorePath() {
		return downloadStorePath;
	}

	public void setDownloadStorePath(String downloadStorePath) {
		this.downloadStorePath = downloadStorePath;
	}

	public String getDownloadStoreDir() {
		return downloadStoreDir;
	}

	public void setDownloadStoreDir(String downloadStoreDir) {
		this.downloadStoreDir = downloadStoreDir;
	}

	public void setExtractPath(String extractPath) {
		this.extractPath = extractPath;
	}

	@Override
	public String toString() {
		// Lists all ten fields, id included, in declaration order, so a logged object shows the
		// whole stored row.
		return "JournalBean [id=" + id + ", downloadURL=" + downloadURL
				+ ", currentDownloadProgress=" + currentDownloadProgress
				+ ", totalDownloadSize=" + totalDownloadSize + ", isFinish="
				+ isFinish + ", maxReadProgress=" + maxReadProgress
				+ ", currentReadProgress=" + currentReadProgress
				+ ", totalReadProgress=" + totalReadProgress + ", extractPath="
				+ extractPath + ", downloadStorePath=" + downloadStorePath
				+ ", downloadStoreDir=" + downloadStoreDir + "]";
	}

}
