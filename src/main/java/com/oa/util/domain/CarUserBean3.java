/*
 * ORMLite mapping for the CarUserBean3 trip table. It has the CarUserBean2 columns plus a temp
 * flag and two plate photo fields, and every column has both a getter and a setter. This is also
 * the one trip class that exposes its generated id. toString lists every column except id, for
 * logging.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 车辆使用记录（oa_car.db，图片为SD卡文件路径）
 */
@DatabaseTable(tableName = "CarUserBean3")
public class CarUserBean3 implements Serializable {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 2191575365069103949L;

	/**
	 * Set by the database on insert; the value is 0 until the object has been saved or read from a
	 * row.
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
	// 用车任务
	@DatabaseField
	private String carRenWu;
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
	// 是否临时保存
	@DatabaseField
	private boolean temp;
	// 车牌图片1
	@DatabaseField
	private String carNumberPic1;
	// 车牌图片2
	@DatabaseField
	private String carNumberPic2;

	/**
	 * This is the only trip class with a readable id, so a loaded row's key can be passed on to
	 * later queries.
	 */
	public int getId() {
		return id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(String startLatitude) {
		this.startLatitude = startLatitude;
	}

	public String getStartLongtitude() {
		return startLongtitude;
	}

	public void setStartLongtitude(String startLongtitude) {
		this.startLongtitude = startLongtitude;
	}

	public String getCarNumberID() {
		return carNumberID;
	}

	public void setCarNumberID(String carNumberID) {
		this.carNumberID = carNumberID;
	}

	public String getStartPic() {
		return startPic;
	}

	public void setStartPic(String startPic) {
		this.startPic = startPic;
	}

	public String getCarRenWu() {
		return carRenWu;
	}

	public void setCarRenWu(String carRenWu) {
		this.carRenWu = carRenWu;
	}

	public int getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(int startMileage) {
		this.startMileage = startMileage;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getColorupdate() {
		return colorupdate;
	}

	public void setColorupdate(String colorupdate) {
		this.colorupdate = colorupdate;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(String endLatitude) {
		this.endLatitude = endLatitude;
	}

	public String getEndLongtitude() {
		return endLongtitude;
	}

	public void setEndLongtitude(String endLongtitude) {
		this.endLongtitude = endLongtitude;
	}

	public int getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(int endMileage) {
		this.endMileage = endMileage;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndPic() {
		return endPic;
	}

	public void setEndPic(String endPic) {
		this.endPic = endPic;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public boolean isTemp() {
		return temp;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}

	public String getCarNumberPic1() {
		return carNumberPic1;
	}

	public void setCarNumberPic1(String carNumberPic1) {
		this.carNumberPic1 = carNumberPic1;
	}

	public String getCarNumberPic2() {
		return carNumberPic2;
	}

	public void setCarNumberPic2(String carNumberPic2) {
		this.carNumberPic2 = carNumberPic2;
	}

	@Override
	public String toString() {
		// The id is left out, so two rows with identical columns print the same; picture fields
		// are printed in full however long they are.
		return "CarUserBean3 [startTime=" + startTime + ", startLatitude=" + startLatitude + ", startLongtitude=" + startLongtitude + ", carNumberID=" + carNumberID + ", startPic=" + startPic + ", carRenWu=" + carRenWu + ", startMileage=" + startMileage + ", update=" + update + ", colorupdate=" + colorupdate + ", carNumber=" + carNumber + ", endLatitude=" + endLatitude + ", endLongtitude=" + endLongtitude + ", endMileage=" + endMileage + ", endTime=" + endTime + ", endPic=" + endPic + ", nowTime=" + nowTime + ", temp=" + temp + ", carNumberPic1=" + carNumberPic1 + ", carNumberPic2=" + carNumberPic2 + "]";
	}

}
