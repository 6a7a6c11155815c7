/*
 * A Serializable record, stored as a table row through ORMLite, for one long-distance trip. It
 * holds departure and arrival times, places, means of travel, booking method, amount, remark and
 * image path. All fields except the two ids are text that starts non-null.
 */
package com.oa.module.fapiao;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Bean_Train implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized beans from being read back.
	 */
	private static final long serialVersionUID = 532362323211357547L;

	/**
	 * ORMLite fills this id when the row is created. There is no setter, so it stays 0 on a new
	 * bean until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 出发时间
	@DatabaseField
	private String startDate = "";
	// 到达时间
	@DatabaseField
	private String endDate = "";
	// 出发地
	@DatabaseField
	private String startPlace = "";
	// 目的地
	@DatabaseField
	private String endPlace = "";
	// 交通工具
	@DatabaseField
	private String tool = "";
	// 订票方式
	@DatabaseField
	private String orderType = "";
	// 长途ID
	@DatabaseField
	private int longID;
	// 金额
	@DatabaseField
	private String money = "";
	// 备注
	@DatabaseField
	private String remark = "";
	// 图片路径
	@DatabaseField
	private String imageURL = "";

	public int getId() {
		return id;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public String getTool() {
		return tool;
	}

	public void setTool(String tool) {
		this.tool = tool;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * The only numeric field besides id; it reads 0 until it is set, since an int field has no
	 * empty value.
	 */
	public int getLongID() {
		return longID;
	}

	public void setLongID(int longID) {
		this.longID = longID;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

}
