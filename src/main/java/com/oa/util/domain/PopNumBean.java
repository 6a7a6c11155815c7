package com.oa.util.domain;

/**
 * Carries seven counters as strings (car_num, wtr_num and the others), each with a getter and
 * setter. It has no ORMLite annotations and is not Serializable.
 */
public class PopNumBean{
	/**
	 * The counts are strings, so callers must parse them before doing arithmetic. Any count that
	 * was never set stays null.
	 */
	private String car_num;
	private String wtr_num;
	private String dispatch_num;
	private String auditing_num;
	private String notice_num;
	private String rule_num;//规章制度
	private String invoice_num;
	public String getCar_num() {
		return car_num;
	}
	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}
	public String getWtr_num() {
		return wtr_num;
	}
	public void setWtr_num(String wtr_num) {
		this.wtr_num = wtr_num;
	}
	public String getDispatch_num() {
		return dispatch_num;
	}
	public void setDispatch_num(String dispatch_num) {
		this.dispatch_num = dispatch_num;
	}
	public String getAuditing_num() {
		return auditing_num;
	}
	public void setAuditing_num(String auditing_num) {
		this.auditing_num = auditing_num;
	}
	@Override
	public String toString() {
		// Only four of the seven fields appear in this text; car_num, rule_num and invoice_num are
		// left out.
		return "PopNumBean [wtr_num=" + wtr_num + ", dispatch_num="
				+ dispatch_num + ", auditing_num=" + auditing_num
				+ ", notice_num=" + notice_num + "]";
	}
	public String getNotice_num() {
		return notice_num;
	}
	public void setRule_num(String rule_num){
		this.rule_num=rule_num;
	}
	public String getRule_num() {
		return rule_num;
	}
	public void setNotice_num(String notice_num) {
		this.notice_num = notice_num;
	}
	public String getInvoice_num() {
		return invoice_num;
	}
	public void setInvoice_num(String invoice_num) {
		this.invoice_num = invoice_num;
	} 
}
