/*
 * Holds one work-log entry returned by the server: the item name to show and a status flag string
 * that decides which verdict label, if any, appears beside it.
 */
package com.oa.util.domain;

/**
 * 接收服务器返回来的工作日志内容的类
 * 
 * 
 */
public class WorkContentBean {
	// 要显示的项目名称
	private String jname;
	/**
	 * 审核状态, jflag=DRWFLOWSTATE.DFLAG ,如果jflag=0不显示,
	 * 如果 jflag=1,在工作日志框后面左边显示“审核通过”字样，颜色绿色；
	 * 如果jflag=2，在工作日志框后面左边显示“审核不通过”字样，颜色红色
	 */
	private String jflag;

	@Override
	public String toString() {
		return "WorkContentBean [jname=" + jname + ", jflag=" + jflag + "]";
	}

	public String getJname() {
		return jname;
	}

	public void setJname(String jname) {
		this.jname = jname;
	}

	public String getJflag() {
		return jflag;
	}

	public void setJflag(String jflag) {
		this.jflag = jflag;
	}
}
