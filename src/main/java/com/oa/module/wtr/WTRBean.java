/*
 * Holds one work-time record as strings, and splits its raw content into two parallel lists.
 * Calling setWcontent immediately runs parseContent, which replaces contentList and
 * num_content_List with fresh lists. Until setWcontent is called, both list getters return null.
 * The other fields are plain getters and setters, and toString prints every field.
 */
package com.oa.module.wtr;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WTRBean {
	/**
	 * Returns the list built by the most recent setWcontent itself, not a copy.
	 */
	public List<String> getContentList() {
		return contentList;
	}

	public List<String> getNum_content_List() {
		return num_content_List;
	}

	public WTRBean() {
	}

	/**
	 * The two lists are indexed together: the count for contentList entry i is at index i of
	 * num_content_List.
	 */
	private List<String> contentList;
	private List<String> num_content_List;

	private String id;

	private String wstatus;
	private String wisadd;

	private String wdate;
	private String wstime;
	private String wetime;
	private String whours;

	private String pid;
	private String pname;

	private String psid;// 项目编号
	private String pscode;
	private String psname;

	private String wcontent;

	private String aid;// 申请汇报人id
	private String aname;// 申请汇报人姓名

	private String type;
	private String oid;
	private String oname;

	private String obid;// 汇报对象id
	private String obname;// 汇报对象姓名

	private String remark;
	private String note;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWstatus() {
		return wstatus;
	}

	public void setWstatus(String wstatus) {
		this.wstatus = wstatus;
	}

	public String getWisadd() {
		return wisadd;
	}

	public void setWisadd(String wisadd) {
		this.wisadd = wisadd;
	}

	public String getWdate() {
		return wdate;
	}

	public void setWdate(String wdate) {
		this.wdate = wdate;
	}

	public String getWstime() {
		return wstime;
	}

	public void setWstime(String wstime) {
		this.wstime = wstime;
	}

	public String getWetime() {
		return wetime;
	}

	public void setWetime(String wetime) {
		this.wetime = wetime;
	}

	public String getWhours() {
		return whours;
	}

	public void setWhours(String whours) {
		this.whours = whours;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPsid() {
		return psid;
	}

	public void setPsid(String psid) {
		this.psid = psid;
	}

	public String getPscode() {
		return pscode;
	}

	public void setPscode(String pscode) {
		this.pscode = pscode;
	}

	public String getPsname() {
		return psname;
	}

	public void setPsname(String psname) {
		this.psname = psname;
	}

	/**
	 * The value must not be null, because parseContent calls equals on it and would throw
	 * NullPointerException.
	 */
	public void setWcontent(String wcontent) {
		this.wcontent = wcontent;
		parseContent();
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOname() {
		return oname;
	}

	public void setOname(String oname) {
		this.oname = oname;
	}

	public String getObid() {
		return obid;
	}

	public void setObid(String obid) {
		this.obid = obid;
	}

	public String getObname() {
		return obname;
	}

	public void setObname(String obname) {
		this.obname = obname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private void parseContent() {
		// Each call starts new lists, so a second setWcontent replaces the earlier results instead
		// of appending to them.
		contentList = new ArrayList<String>();
		num_content_List = new ArrayList<String>();
		Log.v("jj", "wcontent" + wcontent);
		// This exact literal becomes a single entry with count "0" and is not split.
		if (wcontent.equals("项目休息")) {
			contentList.add(wcontent);
			num_content_List.add("0");
		} else {
			// Commas separate entries, and a semicolon separates an entry's text from its count:
			// "a;3,b" gives contentList [a, b] and num_content_List [3, 0].
			String[] temps = wcontent.split(",");
			for (int i = 0; i < temps.length; i++) {
				String[] temp1 = temps[i].split(";");
				for (int j = 0; j < temp1.length; j++) {
					System.out.println(temp1[j]);
					// With a single part there is no count, so "0" is added to keep both lists the
					// same length. "a;" also lands here, because split drops trailing empty
					// strings, and an empty wcontent yields one empty entry with "0".
					if (temp1.length == 1) {
						contentList.add(temp1[j]);
						num_content_List.add("0");
					}
					// An entry with three or more parts, such as "a;1;2", matches neither branch
					// and is left out of both lists.
					if (temp1.length == 2) {
						if (j == 0) {
							contentList.add(temp1[j]);
						}
						if (j == 1) {
							num_content_List.add(temp1[j]);
						}
					}

				}
			}
		}
	}

	@Override
	public String toString() {
		return "WTRBean [contentList=" + contentList + ", num_content_List=" + num_content_List + ", id=" + id
				+ ", wstatus=" + wstatus + ", wisadd=" + wisadd + ", wdate=" + wdate + ", wstime=" + wstime
				+ ", wetime=" + wetime + ", whours=" + whours + ", pid=" + pid + ", pname=" + pname + ", psid=" + psid
				+ ", pscode=" + pscode + ", psname=" + psname + ", wcontent=" + wcontent + ", aid=" + aid + ", aname="
				+ aname + ", type=" + type + ", oid=" + oid + ", oname=" + oname + ", obid=" + obid + ", obname="
				+ obname + ", remark=" + remark + ", note=" + note + "]";
	}

}
