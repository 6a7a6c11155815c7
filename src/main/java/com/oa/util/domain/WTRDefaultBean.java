/*
 * Keeps the values last entered on a daily work report as one row of the ORMLite table
 * WTRDefaultBean, together with the user it belongs to. Each chosen item is stored twice: as
 * display text (project, order, place, lodging type, office, bed) and as an int id (projectID,
 * orderID, placeID, typeID, officeID, bedID). The text and the id of each pair have separate
 * setters, so a caller must update both to keep them describing the same item. wtrType records
 * whether the report was standard or non-standard.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 日报默认值（上一次填写的内容）
 */
@DatabaseTable(tableName = "WTRDefaultBean")
public class WTRDefaultBean implements Serializable {

	/**
	 * Fixed serialization version; changing it makes objects serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 3916039171927987664L;

	/**
	 * Generated by ORMLite on insert and 0 before that.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 日期
	@DatabaseField
	private String date;
	// 开始时间
	@DatabaseField
	private String startTime;
	// 结束时间
	@DatabaseField
	private String endTime;
	// 项目
	@DatabaseField
	private String project;
	// 订单
	@DatabaseField
	private String order;
	// 地点
	@DatabaseField
	private String place;
	// 工作内容（以;分隔）
	@DatabaseField
	private String workContent;
	// 住宿类型：办事处/宾馆/自理
	@DatabaseField
	private String type;
	// 办事处
	@DatabaseField
	private String office;
	// 宾馆
	@DatabaseField
	private String hotel;
	// 床位
	@DatabaseField
	private String bed;
	// 备注
	@DatabaseField
	private String remark;
	// 用户ID
	@DatabaseField
	private String userID;
	/**
	 * Id paired with the project text; set it together with setProject so that both name the same
	 * project.
	 */
	@DatabaseField
	private int projectID;
	@DatabaseField
	private int orderID;
	@DatabaseField
	private int placeID;
	@DatabaseField
	private int typeID;
	/**
	 * Paired with office text; with lodging types other than the office kind, this id may not
	 * describe anything chosen.
	 */
	@DatabaseField
	private int officeID;
	@DatabaseField
	private int bedID;
	// 1标准 2非标准
	@DatabaseField
	private int wtrType;

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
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

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getWorkContent() {
		return workContent;
	}

	/**
	 * Expects several items joined by ';', e.g. "install;test" holds two items, and an item that
	 * itself contains ';' would split into more.
	 */
	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getType() {
		return type;
	}

	/**
	 * Accepts any text; the three lodging kinds listed at the field are not enforced here.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public int getPlaceID() {
		return placeID;
	}

	public void setPlaceID(int placeID) {
		this.placeID = placeID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getOfficeID() {
		return officeID;
	}

	public void setOfficeID(int officeID) {
		this.officeID = officeID;
	}

	public int getBedID() {
		return bedID;
	}

	public void setBedID(int bedID) {
		this.bedID = bedID;
	}

	/**
	 * Only 1 (standard) and 2 (non-standard) have a meaning; any other int is stored unchecked.
	 */
	public void setWtrType(int wtrType) {
		this.wtrType = wtrType;
	}

}
