package com.fenvatra.sports.entity;

import android.graphics.Point;

public class PointBean {
  public Point point;
  public String dushu;
  public String title;
}
