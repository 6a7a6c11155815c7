/*
 * Stores the header of a monthly expense-claim draft as a row of the ORMLite table
 * MonthPersonInfoBean. It holds who is claiming, their department and phone, the project and
 * order, the month, and the four category subtotals with a total. All amounts are Strings.
 * money_Total has its own setter and is not derived from the subtotals, so nothing in this class
 * keeps it equal to their sum. The detail beans carry the same orderID, userID and month columns
 * as this header.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 月度报销：报销单（草稿）
 */
@DatabaseTable(tableName = "MonthPersonInfoBean")
public class MonthPersonInfoBean implements Serializable {

	/**
	 * Fixed serialization version; changing it makes objects serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -2310006635629486879L;

	/**
	 * ORMLite generates this key on insert, so it stays 0 on an object that has not yet been
	 * created in the table.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 用户ID
	@DatabaseField
	private String userID;
	// 姓名
	@DatabaseField
	private String username;
	// 部门
	@DatabaseField
	private String department;
	// 电话
	@DatabaseField
	private String phone;
	// 项目
	@DatabaseField
	private String project;
	// 订单
	@DatabaseField
	private String order;
	// 订单编号
	@DatabaseField
	private String orderCode;
	// 订单ID
	@DatabaseField
	private String orderID;
	// 报销月份
	@DatabaseField
	private String month;
	// 市内交通费
	@DatabaseField
	private String money_City;
	// 省内交通费
	@DatabaseField
	private String money_Province;
	// 长途交通费
	@DatabaseField
	private String money_Long;
	// 住宿费
	@DatabaseField
	private String money_Hotel;
	// 合计
	@DatabaseField
	private String money_Total;
	// 标记
	@DatabaseField
	private String flag;

	public int getId() {
		return id;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Each subtotal is plain text, so combining them needs parsing, e.g. "10" and "20" add to 30
	 * as numbers but concatenate to "1020" as strings.
	 */
	public String getMoney_City() {
		return money_City;
	}

	public void setMoney_City(String money_City) {
		this.money_City = money_City;
	}

	public String getMoney_Province() {
		return money_Province;
	}

	public void setMoney_Province(String money_Province) {
		this.money_Province = money_Province;
	}

	public String getMoney_Long() {
		return money_Long;
	}

	public void setMoney_Long(String money_Long) {
		this.money_Long = money_Long;
	}

	public String getMoney_Hotel() {
		return money_Hotel;
	}

	public void setMoney_Hotel(String money_Hotel) {
		this.money_Hotel = money_Hotel;
	}

	public String getMoney_Total() {
		return money_Total;
	}

	/**
	 * Stores whatever text it is given; for subtotals of 10, 20, 30 and 40 the caller must compute
	 * and pass "100" itself.
	 */
	public void setMoney_Total(String money_Total) {
		this.money_Total = money_Total;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * Free text with no format or allowed values checked here.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

}
