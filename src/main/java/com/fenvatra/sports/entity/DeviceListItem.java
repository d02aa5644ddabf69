package com.fenvatra.sports.entity;

import java.io.Serializable;

public class DeviceListItem implements Serializable {
public String message ;
public int bg_Order ;// 显示哪个背景的序号
public DeviceListItem(String msg ,int bg_Order) {
  this.message = msg ;
  this.bg_Order = bg_Order ;
}
}
