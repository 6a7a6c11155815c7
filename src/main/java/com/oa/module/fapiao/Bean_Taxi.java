/*
 * Holds one taxi trip record stored through ORMLite: each annotated field maps to a column, and
 * the database generates the id. Every text field, including the coordinates and the amount, is a
 * String that starts as "" rather than null, so a getter returns "" for anything never set.
 * Implementing Serializable lets a whole record travel as a Serializable extra in an Intent or
 * Bundle.
 */
package com.oa.module.fapiao;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Bean_Taxi implements Serializable{
    /**
     * A fixed value, so serialized records stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = -6286166421732150048L;

    /**
     * ORMLite assigns the id when a record is created; there is no setter, so a new object reads 0
     * until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    // 乘车城市
    @DatabaseField
    private String city = "";
    // 开始时间
    @DatabaseField
    private String startTime = "";
    // 起点地址
    @DatabaseField
    private String startPlace = "";
    // 起点经度
    @DatabaseField
    private String startLongitude = "";
    // 起点纬度
    @DatabaseField
    private String startlatitude = "";
    // 结束时间
    @DatabaseField
    private String endTime = "";
    // 终点地址
    @DatabaseField
    private String endPlace = "";
    // 终点经度
    @DatabaseField
    private String endLongitude = "";
    // 终点纬度
    @DatabaseField
    private String endlatitude = "";
    // 金额
    @DatabaseField
    private String money = "";
    // 乘车事由
    @DatabaseField
    private String reason = "";
    // 备注
    @DatabaseField
    private String remark = "";
    
    // 图片路径
    @DatabaseField
    private String imageURL = "";
    
    public int getId() {
        return id;
    }
    

    public String getImageURL() {
        return imageURL;
    }


    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }


    public String getCity() {
        return city;
    }


    public void setCity(String city) {
        this.city = city;
    }


    public String getStartTime() {
        return startTime;
    }


    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    public String getStartPlace() {
        return startPlace;
    }


    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }


    public String getStartLongitude() {
        return startLongitude;
    }


    public void setStartLongitude(String startLongitude) {
        this.startLongitude = startLongitude;
    }


    public String getStartlatitude() {
        return startlatitude;
    }


    public void setStartlatitude(String startlatitude) {
        this.startlatitude = startlatitude;
    }


    public String getEndTime() {
        return endTime;
    }


    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }


    public String getEndPlace() {
        return endPlace;
    }


    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }


    public String getEndLongitude() {
        return endLongitude;
    }


    public void setEndLongitude(String endLongitude) {
        this.endLongitude = endLongitude;
    }


    public String getEndlatitude() {
        return endlatitude;
    }


    public void setEndlatitude(String endlatitude) {
        this.endlatitude = endlatitude;
    }


    public String getMoney() {
        return money;
    }


    public void setMoney(String money) {
        this.money = money;
    }


    public String getReason() {
        return reason;
    }


    public void setReason(String reason) {
        this.reason = reason;
    }


    public String getRemark() {
        return remark;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Prints every field, id first, in one fixed bracketed form.
     */
    @Override
    public String toString() {
        return "Bean_Taxi [id=" + id + ", city=" + city + ", startTime="
                + startTime + ", startPlace=" + startPlace
                + ", startLongitude=" + startLongitude + ", startlatitude="
                + startlatitude + ", endTime=" + endTime + ", endPlace="
                + endPlace + ", endLongitude=" + endLongitude + ", endlatitude="
                + endlatitude + ", money=" + money + ", reason=" + reason
                + ", remark=" + remark + ", imageURL=" + imageURL + "]";
    }

}
