/*
 * Shows the help page in a WebView, picking the URL by the device language, with a title-bar back
 * button that closes the screen.
 */
package com.fenvatra.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;

import java.util.Locale;

public class HelpActivity extends BaseActivity {
	private LinearLayout back;
	private TextView back_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		
		back_title = (TextView) findViewById(R.id.title_txt);
		back_title
		.setText(R.string.right_menu_language);
		back = (LinearLayout) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		
		WebView wView = (WebView) findViewById(R.id.about);
		// Chinese locales load the base URL as is; others get "language=1" appended directly, with
		// no separator added here.
		if(isZh()){

			wView.loadUrl(URLConst.HLPE_URL);
		}else{
			wView.loadUrl(URLConst.HLPE_URL+"language=1");
		}
		
	}

	private boolean isZh() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// Uses the default locale's language code, so only locales whose code ends in "zh" count
		// as Chinese.
		return language.endsWith("zh");
	}
}
