/*
 * Records one device-identity check for a user as ORMLite-annotated fields: the ID read from the
 * device, the IDs written to and read back from a file, the ID to log in with, the check result
 * and a rebind flag. Every field is a plain value set through its setter, and no method here
 * compares or derives them.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = -2544862549038608942L;

	/**
	 * ORMLite assigns this id on insert. Only a getter exists, so callers cannot set it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String month;

	@DatabaseField
	private String userCode;

	@DatabaseField
	private String date;

	// 连接服务器用的ID
	@DatabaseField
	private String deviceIDFromDevice ="";

	// 写入qxz文件用的ID
	@DatabaseField
	private String deviceIDWriteToFile ="无";

	/**
	 * The two file-related IDs start as the string "无" and the device and login IDs start as empty
	 * strings. A fresh object therefore returns a non-null value for all four.
	 */
	@DatabaseField
	// 从文件读出来的ID
	private String deviceIDFromFile ="无";

	
	// 之后登陆可用的ID(或者放在application中)
	@DatabaseField
	private String deviceIDtoLogin ="";

	/**
	 * 记录验证的结果 0是认证失败 1是认证成功 2是认证成功但是重新绑定 在每次重启前都会记录，重启后会按照当前的ID进行认证
	 * 
	 */
	@DatabaseField
	private String validateResult;

	// 是否进行重绑定
	@DatabaseField
	private boolean isReBind = false;

	/**
	 * isReBind defaults to false. ORMLite reads and writes the field itself, not these
	 * isReBind/setReBind methods.
	 */
	public boolean isReBind() {
		return isReBind;
	}

	public void setReBind(boolean isReBind) {
		this.isReBind = isReBind;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getDeviceIDWriteToFile() {
		return deviceIDWriteToFile;
	}

	public void setDeviceIDWriteToFile(String deviceIDWriteToFile) {
		this.deviceIDWriteToFile = deviceIDWriteToFile;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDeviceIDFromDevice() {
		return deviceIDFromDevice;
	}

	public void setDeviceIDFromDevice(String deviceIDFromDevice) {
		this.deviceIDFromDevice = deviceIDFromDevice;
	}

	public String getDeviceIDFromFile() {
		return deviceIDFromFile;
	}

	public void setDeviceIDFromFile(String deviceIDFromFile) {
		this.deviceIDFromFile = deviceIDFromFile;
	}

	public String getDeviceIDtoLogin() {
		return deviceIDtoLogin;
	}

	public void setDeviceIDtoLogin(String deviceIDtoLogin) {
		this.deviceIDtoLogin = deviceIDtoLogin;
	}

	public String getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(String validateResult) {
		this.validateResult = validateResult;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		// The text starts with a line break, so several objects logged in a row each begin on
		// their own line.
		return "\n DeviceInfo [id=" + id + ", month=" + month
				+ ", userCode=" + userCode + ", date=" + date
				+ ", deviceIDFromDevice=" + deviceIDFromDevice
				+ ", deviceIDWriteToFile=" + deviceIDWriteToFile
				+ ", deviceIDFromFile=" + deviceIDFromFile
				+ ", deviceIDtoLogin=" + deviceIDtoLogin + ", validateResult="
				+ validateResult + ", isReBind=" + isReBind + "]";
	}

}
