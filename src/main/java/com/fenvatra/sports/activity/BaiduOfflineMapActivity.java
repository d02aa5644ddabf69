package com.fenvatra.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The offline maps screen. With no map engine on board there are no city maps to fetch, so it
 * shows the empty list of downloaded cities.
 */
public class BaiduOfflineMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baiduofflinemap);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.offline_map);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
