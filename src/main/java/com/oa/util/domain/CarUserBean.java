/*
 * ORMLite mapping for the CarUserBean table of car trip records. The class has getters only, so
 * values get in only through ORMLite filling the fields when rows are read. Upload state, times
 * and coordinates are held as strings, and mileages as ints.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 车辆使用记录（旧表，只在数据库升级时读取）
 */
@DatabaseTable(tableName = "CarUserBean")
public class CarUserBean implements Serializable {

	/**
	 * Changing this value makes objects serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1615659596466767352L;

	/**
	 * The database assigns this key on insert; there is no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 开始时间
	@DatabaseField
	private String startTime;
	// 上车纬度
	@DatabaseField
	private String startLatitude;
	// 上车经度
	@DatabaseField
	private String startLongtitude;
	// 车辆ID
	@DatabaseField
	private String carNumberID;
	// 上车图片
	@DatabaseField
	private String startPic;
	// 上车里程
	@DatabaseField
	private int startMileage;
	// 是否已上传
	@DatabaseField
	private String update;
	// "no"为未上传
	@DatabaseField
	private String colorupdate;
	// 车牌号
	@DatabaseField
	private String carNumber;
	// 下车纬度
	@DatabaseField
	private String endLatitude;
	// 下车经度
	@DatabaseField
	private String endLongtitude;
	// 下车里程
	@DatabaseField
	private int endMileage;
	// 结束时间
	@DatabaseField
	private String endTime;
	// 下车图片
	@DatabaseField
	private String endPic;
	// 记录时间
	@DatabaseField
	private String nowTime;

	/**
	 * There are no setters, so a record cannot be built or changed through this class's own
	 * methods.
	 */
	public String getStartTime() {
		return startTime;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public String getStartLongtitude() {
		return startLongtitude;
	}

	public String getCarNumberID() {
		return carNumberID;
	}

	public String getStartPic() {
		return startPic;
	}

	public int getStartMileage() {
		return startMileage;
	}

	public String getUpdate() {
		return update;
	}

	public String getColorupdate() {
		return colorupdate;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getEndLatitude() {
		return endLatitude;
	}

	public String getEndLongtitude() {
		return endLongtitude;
	}

	public int getEndMileage() {
		return endMileage;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getEndPic() {
		return endPic;
	}

	public String getNowTime() {
		return nowTime;
	}

}
