/*
 * A Serializable record, stored as a table row through ORMLite, for one car entry: times, start
 * and end places, amount, remark and image path. Every text field starts non-null, and the amount
 * is kept as text, so any sums happen outside this class.
 */
package com.oa.module.fapiao;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Bean_Car implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized beans from being read back.
	 */
	private static final long serialVersionUID = -3582963055023465716L;

	/**
	 * ORMLite fills this id when the row is created. There is no setter, so it stays 0 on a new
	 * bean until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 开始时间
	@DatabaseField
	private String startDate = "";
	// 结束时间
	@DatabaseField
	private String endDate = "";
	// 起点
	@DatabaseField
	private String startPlace = "";
	// 终点
	@DatabaseField
	private String endPlace = "";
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
