/*
 * Shows one activity's detail page in a WebView on the help layout, with a back button that
 * finishes the screen; the page URL carries the signed-in user's mid from preferences and the id
 * from the launching intent's activityId extra.
 */
package com.fenvatra.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvatra.sports.app.URLConst;

/**
 * An activity's detail page, shown in a WebView as HelpActivity shows the help page.
 */
public class ActivitysDetailsWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.activity_detail);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing mid gives "", so the URL still carries "mid=" with an empty value; a missing
		// activityId is concatenated as the text "null".
		String mid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("mid", "");
		WebView wView = (WebView) findViewById(R.id.about);
		wView.loadUrl(URLConst.ACTIVITY_DETAIL + "mid=" + mid + "&id=" + getIntent().getStringExtra("activityId"));
	}
}
