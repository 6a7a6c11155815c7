/*
 * Holds one city-transport line of a monthly claim as a row of the ORMLite table
 * MonthTrafficCityBean. The row records the date, city, start and end points, vehicle, purpose,
 * receipt count, amount and remark, all stored as text. orderID, userID and month tie the row to
 * one draft, and its own key is the id that ORMLite generates.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 月度报销：市内交通
 */
@DatabaseTable(tableName = "MonthTrafficCityBean")
public class MonthTrafficCityBean implements Serializable {

	/**
	 * Fixed serialization version; changing it makes objects serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -867520687136257068L;

	/**
	 * Generated by ORMLite on insert and 0 before that; no setter exists.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 日期
	@DatabaseField
	private String date;
	// 城市
	@DatabaseField
	private String city;
	// 出发地
	@DatabaseField
	private String fromStation;
	// 目的地
	@DatabaseField
	private String toStation;
	// 交通工具
	@DatabaseField
	private String tool;
	// 事由
	@DatabaseField
	private String content;
	// 票据张数
	@DatabaseField
	private String num;
	// 金额
	@DatabaseField
	private String money;
	// 备注
	@DatabaseField
	private String remark;
	// 订单ID
	@DatabaseField
	private String orderID;
	// 用户ID
	@DatabaseField
	private String userID;
	// 报销月份
	@DatabaseField
	private String month;

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getFromStation() {
		return fromStation;
	}

	public void setFromStation(String fromStation) {
		this.fromStation = fromStation;
	}

	public String getToStation() {
		return toStation;
	}

	public void setToStation(String toStation) {
		this.toStation = toStation;
	}

	public String getTool() {
		return tool;
	}

	public void setTool(String tool) {
		this.tool = tool;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNum() {
		return num;
	}

	/**
	 * The receipt count is stored as text, and nothing here checks that it is numeric.
	 */
	public void setNum(String num) {
		this.num = num;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * Summing several lines needs each string parsed first, e.g. "12.5" plus "7.5" gives 20, while
	 * joining the strings would give "12.57.5".
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

}
