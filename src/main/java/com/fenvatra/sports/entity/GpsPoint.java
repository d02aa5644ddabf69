package com.fenvatra.sports.entity;

import java.io.Serializable;

public class GpsPoint implements Serializable {
  
  private static final long serialVersionUID = 4598910917081132372L;
  public String lat;
  public String mile;
  public String date;
  public String lon;
  public String ele;
  public String speed;
  
  public GpsPoint() {

  }
  
  public GpsPoint(String lat, String lon, String mile, String ele,
      String date,String speed) {
    this.lat = lat;
    this.lon = lon;
    this.mile = mile;
    this.ele = ele;
    this.date = date;
    this.speed = speed;
    
  }
}
