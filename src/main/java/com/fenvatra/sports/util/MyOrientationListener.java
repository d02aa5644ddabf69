/*
 * start registers for the orientation sensor at UI rate when the device has one and stop
 * unregisters; each reading's first value goes to the listener once it differs from the last
 * reported value by more than one degree.
 */
package com.fenvatra.sports.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the compass heading in degrees (0-360) when it changes by more than one degree.
 */
public class MyOrientationListener implements SensorEventListener {
	private SensorManager mSensorManager;
	private OnOrientationListener mOnOrientationListener;
	/**
	 * Starts at 0 and changes only when a value is reported, so slow drift is reported once it
	 * adds up past one degree; 359.5 to 0.2 counts as a 359.3 change.
	 */
	private float lastX;

	public MyOrientationListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[SensorManager.DATA_X];
		if (Math.abs(x - lastX) > 1.0) {
			mOnOrientationListener.onOrientationChanged(x);
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		mOnOrientationListener = listener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
