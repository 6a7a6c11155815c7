/*
 * Holds one long-distance trip of a monthly claim as a row of the ORMLite table
 * MonthTrafficLongBean. The row records departure and arrival dates, start and end points,
 * vehicle, booking method, receipt count, amount and remark, all as text. Besides the locally
 * generated id, it carries longID, the server's id for the same trip, so a row has both a local
 * and a remote identity. orderID, userID and month place it in one draft.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 月度报销：长途交通
 */
@DatabaseTable(tableName = "MonthTrafficLongBean")
public class MonthTrafficLongBean implements Serializable {

	/**
	 * Fixed serialization version; changing it makes objects serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 919655947664834616L;

	/**
	 * Local key generated by ORMLite on insert; it is independent of longID.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 出发日期
	@DatabaseField
	private String startDate;
	// 到达日期
	@DatabaseField
	private String endtDate;
	// 出发地
	@DatabaseField
	private String fromStation;
	// 目的地
	@DatabaseField
	private String toStation;
	// 交通工具
	@DatabaseField
	private String tool;
	// 订票方式
	@DatabaseField
	private String orderType;
	// 票据张数
	@DatabaseField
	private String num;
	// 金额
	@DatabaseField
	private String money;
	// 备注
	@DatabaseField
	private String remark;
	// 服务器长途ID
	@DatabaseField
	private String longID;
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * ORMLite takes the column name from the field name by default, so renaming endtDate would
	 * point this bean at a different column than the one existing tables hold.
	 */
	public String getEndtDate() {
		return endtDate;
	}

	public void setEndtDate(String endtDate) {
		this.endtDate = endtDate;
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

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * The amount is text; parse it before adding it to other lines' amounts.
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

	/**
	 * Stores the server-side id for this trip; keep it distinct from id, which only the local
	 * database assigns.
	 */
	public void setLongID(String longID) {
		this.longID = longID;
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
