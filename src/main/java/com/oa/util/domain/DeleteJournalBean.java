/*
 * Pairs the URL of a file to delete with the ImageView shown for it. Unlike the beans beside it,
 * it has no ORMLite annotations and is not Serializable, and it holds a live view reference.
 */
package com.oa.util.domain;

import android.widget.ImageView;

/**
 * 日志删除类，链接一个云删图片
 * 
 * 
 */
public class DeleteJournalBean {
	// 要删除的文件路径(其实也是链接)
	private String downloadURL;
	// 云删图片
	private ImageView deleteImageView;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public ImageView getDeleteImageView() {
		return deleteImageView;
	}

	public void setDeleteImageView(ImageView deleteImageView) {
		this.deleteImageView = deleteImageView;
	}

	@Override
	public String toString() {
		return "DeleteJournalBean [downloadURL=" + downloadURL
				+ ", deleteImageView=" + deleteImageView + "]";
	}

}
