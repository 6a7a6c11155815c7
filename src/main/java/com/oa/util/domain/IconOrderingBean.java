/*
 * ORMLite mapping for one main-screen icon entry for a user: the action it starts, its display
 * name, its image resource and its position. userID can only be written, and the generated id can
 * only be read.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 主界面图标排序
 */
@DatabaseTable(tableName = "IconOrderingBean")
public class IconOrderingBean implements Serializable {

	private static final long serialVersionUID = 1001016421294103094L;

	/**
	 * The key is generated on insert; the ordering is carried by position and not by id.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	// 启动的action
	@DatabaseField
	private String action;
	// 排序位置
	@DatabaseField
	private int position;
	// 模块名称
	@DatabaseField
	private String moduleName;
	// 图标资源ID
	@DatabaseField
	private int imageID;
	// 用户ID
	@DatabaseField
	private String userID;

	public int getId() {
		return id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * The stored value is just an int; nothing here stops two entries from having the same
	 * position.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
