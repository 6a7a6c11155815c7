/*
 * Stores one attachment as an ORMLite row in the AccessoryBean table, pairing the attachment's
 * remote address with the local path where it is kept.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ACCESSORYURL是 DRWFADJUNCTS表的详情 以逗号分开的。
 * 信息
 * 
 * 
 */
@DatabaseTable(tableName = "AccessoryBean")
public class AccessoryBean implements Serializable {

	private static final long serialVersionUID = -7710110367613997363L;
	/**
	 * ORMLite fills in this id when the row is inserted. This class has no getter or setter for
	 * it, so outside code can neither read nor change it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	// 附件的远程路径
	@DatabaseField
	private String intentURL;

	// 附件的本地路径
	@DatabaseField
	private String localURL;

	public String getIntentURL() {
		return intentURL;
	}

	public void setIntentURL(String intentURL) {
		this.intentURL = intentURL;
	}

	public String getLocalURL() {
		return localURL;
	}

	public void setLocalURL(String localURL) {
		this.localURL = localURL;
	}

	@Override
	public String toString() {
		return "AccessoryBean [intentURL=" + intentURL + ", localURL="
				+ localURL + "]";
	}

}
