package com.fenvatra.sports.entity;

public class Run {
  private String mid;// 用户mid
  private int appOrW;// 手环类型
  private String dateTime;// 本次运动开始时间
  private int step;// 步数
  private String time_upload;// 运动时长
  private int calorie;// 卡路里
  private int mile;// 里程
  private int times;// 次数
  private int type;// 跑步类型
  private int upload_ok;// 是否上传了
  private int cs;// 计步模式

  

  public int getCs() {
    return cs;
  }

  public void setCs(int cs) {
    this.cs = cs;
  }

  @Override
  public String toString() {
    return "Run [mid=" + mid + ", dateTime=" + dateTime + ", step=" + step
        + ", time_upload=" + time_upload + ", calorie=" + calorie + ", mile="
        + mile + ", times=" + times + ", type=" + type + ", upload_ok="
        + upload_ok + ", appOrW=" + appOrW + ", cs=" + cs + "]";
  }

  public int getUpload_ok() {
    return upload_ok;
  }

  public void setUpload_ok(int upload_ok) {
    this.upload_ok = upload_ok;
  }

  public String getMid() {
    return mid;
  }

  public int getAppOrW() {
    return appOrW;
  }

  public void setAppOrW(int appOrW) {
    this.appOrW = appOrW;
  }

  public void setMid(String mid) {
    this.mid = mid;
  }

  public String getDateTime() {
    return dateTime;
  }

  public void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  public int getStep() {
    return step;
  }

  public void setStep(int step) {
    this.step = step;
  }

  public String getTime_upload() {
    return time_upload;
  }

  public void setTime_upload(String time_upload) {
    this.time_upload = time_upload;
  }

  public int getCalorie() {
    return calorie;
  }

  public void setCalorie(int calorie) {
    this.calorie = calorie;
  }

  public int getMile() {
    return mile;
  }

  public void setMile(int mile) {
    this.mile = mile;
  }

  public int getTimes() {
    return times;
  }

  public void setTimes(int times) {
    this.times = times;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
