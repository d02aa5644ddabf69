package com.fenvatra.sports.entity;

public interface OnProgressListener {
  void onProgress(int devId);
  
  void onComplete(int devId);
}
