/*
 * Records one receipt image for a monthly claim as a row of the ORMLite table MonthImageBean.
 * Unlike the detail beans, orderID and userID are ints here. The type field picks the expense
 * category by a code from 1 to 4, and foreignKey holds the id of the detail row the image belongs
 * to. imageID and the upload flag track the image's state on the server.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 月度报销：票据图片
 */
@DatabaseTable(tableName = "MonthImageBean")
public class MonthImageBean implements Serializable {

	private static final long serialVersionUID = -3058788307337272479L;

	@DatabaseField(generatedId = true)
	private int id;

	// 图片路径
	@DatabaseField
	private String imageUrl;
	// 报销月份
	@DatabaseField
	private String month;
	// 订单ID
	@DatabaseField
	private int orderID;
	// 用户ID
	@DatabaseField
	private int userID;
	// 1市内 2省内 3长途 4住宿
	@DatabaseField
	private int type;
	// 所属明细ID，0为未关联
	@DatabaseField
	private int foreignKey;
	// 服务器图片ID
	@DatabaseField
	private int imageID;
	// 是否已上传
	@DatabaseField
	private boolean isUpload;

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * Stores any int without a check; only codes 1 to 4 carry a meaning, as listed at the field.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getForeignKey() {
		return foreignKey;
	}

	/**
	 * Pass the generated id of the matching detail row, or 0 to leave the image unlinked.
	 */
	public void setForeignKey(int foreignKey) {
		this.foreignKey = foreignKey;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

}
