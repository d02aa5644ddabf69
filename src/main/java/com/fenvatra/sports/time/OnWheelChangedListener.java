/*
 * Callback contract that receives a wheel together with its old and new values.
 */
package com.fenvatra.sports.time;

/**
 * 监听
 * 
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
