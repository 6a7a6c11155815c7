/*
 * Holds one lodging line of a monthly expense claim as a row of the ORMLite table MonthBideBean,
 * with one column per field. Every detail value is kept as a String, including the person count,
 * day count and unit price, so any arithmetic on them needs parsing first. The orderID, userID and
 * month columns place the row in one user's draft for one month, while the row's own key comes
 * from the generated id.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 月度报销：住宿
 */
@DatabaseTable(tableName = "MonthBideBean")
public class MonthBideBean implements Serializable {

	/**
	 * Fixed serialization version; changing it makes objects serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 2897019354774810385L;

	/**
	 * ORMLite fills this key on insert, so it is 0 on a new object until it is created in the
	 * table, and the class offers no setter for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 出差事由
	@DatabaseField
	private String reason;
	// 省份
	@DatabaseField
	private String province;
	// 宾馆
	@DatabaseField
	private String hotel;
	// 入住日期
	@DatabaseField
	private String startDate;
	// 离店日期
	@DatabaseField
	private String endDate;
	// 人数
	@DatabaseField
	private String personNum;
	// 天数
	@DatabaseField
	private String dayNum;
	// 同住人
	@DatabaseField
	private String beder;
	// 单价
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

	/**
	 * Returns 0 until ORMLite has inserted the row and written the generated key back into this
	 * object.
	 */
	public int getId() {
		return id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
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

	public String getPersonNum() {
		return personNum;
	}

	public void setPersonNum(String personNum) {
		this.personNum = personNum;
	}

	public String getDayNum() {
		return dayNum;
	}

	public void setDayNum(String dayNum) {
		this.dayNum = dayNum;
	}

	public String getBeder() {
		return beder;
	}

	public void setBeder(String beder) {
		this.beder = beder;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * Stores the unit price as entered, not a total; a cost across several days or people would
	 * have to be computed from the dayNum and personNum strings by the caller.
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
