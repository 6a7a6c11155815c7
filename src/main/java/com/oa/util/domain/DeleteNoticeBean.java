/*
 * ORMLite mapping that stores one row per deleted notice, pairing the notice ID with the user ID.
 * The two columns can only be set, and the generated key can only be read.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "DeleteNoticeBean")
public class DeleteNoticeBean implements Serializable {

	private static final long serialVersionUID = -4295500321478930739L;

	@DatabaseField(generatedId = true)
	private int id;

	// 删除的通知ID
	@DatabaseField
	private String noticeID;
	// 用户ID
	@DatabaseField
	private String userID;

	/**
	 * The key is 0 until the database assigns one on insert.
	 */
	public int getId() {
		return id;
	}

	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
