/*
 * Prompts the user to open the system Bluetooth settings or to cancel. Cancel returns result code
 * 1 to the caller. The settings path finishes without setting a result.
 */
package com.fenvatra.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

public class BluetoothTipsActivity extends BaseActivity implements
		View.OnClickListener {

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bluetoothtips);
		findViewById(R.id.tips_sez).setOnClickListener(this);
		findViewById(R.id.tips_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips_sez:
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
			finish();
			break;

		case R.id.tips_cancel:
			Intent resultIntent = new Intent();
			// Code 1 lets the calling activity tell an explicit cancel apart from the settings
			// path.
			setResult(1, resultIntent);
			finish();
			break;
		default:
			break;
		}

	}

}
