/*
 * Holds one captured invoice image as an ORMLite row in the invoiceBean table: its key, the
 * encoded image data, a submitted marker kept as a string, and a rotation angle.
 */
package com.oa.util.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "invoiceBean")
public class InvoiceBean implements Serializable {
	@DatabaseField(generatedId = true)
	private int id;
	// 票据的密匙key
	@DatabaseField
	private String key;
	// 编码过的图片信息
	@DatabaseField
	private String img_data;
	// 是否提交过了
	@DatabaseField
	private String ifsubmit;
	// 图片的角度
	@DatabaseField
	private int angel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getImg_data() {
		return img_data;
	}

	public void setImg_data(String img_data) {
		this.img_data = img_data;
	}

	public String getIfsubmit() {
		return ifsubmit;
	}

	public void setIfsubmit(String ifsubmit) {
		this.ifsubmit = ifsubmit;
	}

	public int getAngel() {
		return angel;
	}

	/**
	 * angel is an int, so it reads as 0 when it was never set.
	 */
	public void setAngel(int angel) {
		this.angel = angel;
	}

}
