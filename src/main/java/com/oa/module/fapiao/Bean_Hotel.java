/*
 * A Serializable record, stored as a table row through ORMLite, for one hotel stay: hotel name,
 * check-in and check-out dates, days, price, reason, remark and image path. Days and price are
 * stored as text, so nothing here checks that they are numbers or that they agree with the dates.
 */
package com.oa.module.fapiao;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Bean_Hotel implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized beans from being read back.
	 */
	private static final long serialVersionUID = 156160018289834356L;

	/**
	 * ORMLite fills this id when the row is created. There is no setter, so it stays 0 on a new
	 * bean until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 宾馆名称
	@DatabaseField
	private String hotelName = "";
	// 入住时间
	@DatabaseField
	private String startDate = "";
	// 离店时间
	@DatabaseField
	private String endDate = "";
	// 天数
	@DatabaseField
	private String days = "";
	// 金额
	@DatabaseField
	private String price = "";
	// 事由
	@DatabaseField
	private String reason = "";
	// 备注
	@DatabaseField
	private String remark = "";
	// 图片路径
	@DatabaseField
	private String imageURL = "";

	public int getId() {
		return id;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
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

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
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
