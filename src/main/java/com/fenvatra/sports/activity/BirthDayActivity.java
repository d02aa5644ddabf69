/*
 * Collects the user's birth year on one step of a profile setup flow. It reads sex, weight and
 * height from the launching intent and shows a stored year, or 1990 if none is stored. When the
 * scroll view reports that scrolling has stopped, it turns the scroll position into a year. On
 * next it forwards all four values to DataActivity. A touch release starts the scroll view's
 * scroller task, and the first window focus places the ruler at its initial position.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.view.ObservableHorizontalScrollView;

/**
 * 类名称：BirthDayActivity
 * 类描述：生日
 *
 */
public class BirthDayActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Cleared on the first focus gain so that the initial scroll runs once and later returns to
	 * this screen keep the user's position.
	 */
	private boolean isFirstResume=true;
	private ObservableHorizontalScrollView scrollView;
	private Context context;
	private TextView weight_value;
	private SharedPreferences preferences;
	private String mHeight;
	private String mWeight;
	private String mSex;
	private Intent intent;
	private ImageView mSexHeadView, mSexBoadView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday);
		PersonalDetailsActivity.addActivity(this);
		preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
		intent = getIntent();
		mSex = intent.getStringExtra("sex");
		mWeight = intent.getStringExtra("weight");
		mHeight = intent.getStringExtra("height");
		mSexHeadView = (ImageView) findViewById(R.id.userinfo_head_2);
		mSexBoadView = (ImageView) findViewById(R.id.userinfo_body_2);
		// Only "0" switches to the alternate head and body images; any other value, including
		// null, keeps the layout's defaults.
		if ("0".equals(mSex)) {
			mSexHeadView.setImageResource(R.drawable.userinfo_userhead_1);
			mSexBoadView.setImageResource(R.drawable.user_userbody_1);
		}
		findViewById(R.id.birth_back).setOnClickListener(this);
		findViewById(R.id.birth_next).setOnClickListener(this);
		context = this;

		weight_value = (TextView) findViewById(R.id.weight_value);
		
		// This text view shows the selected year, and its text is what onClick forwards as
		// "birth".
		weight_value.setText(preferences.getString("birth", "1990"));
		scrollView = (ObservableHorizontalScrollView) findViewById(R.id.weight_scrollview);

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Returning false lets the scroll view still handle the touch itself.
					scrollView.startScrollerTask();

				}
				return false;
			}
		});

		scrollView
				.setOnScrollStopListner(new ObservableHorizontalScrollView.OnScrollStopListner() {
					public void onScrollChange(int index) {
						if (index == 0) {
							weight_value.setText("1971");
						} else if (index == 897) {
							
							weight_value.setText("2015");
						} else {
							
							// Pixel offsets are turned into density-independent units so that the
							// same drag gives the same year on any screen. For example, at density
							// 1 an index of 600 gives 1925 + 600 / 6.6 = 2015.9, which truncates
							// to 2015.
							int myWeight = px2dip(context, index);
							double myMath = 1925 + myWeight / 6.6;
							int weightint = (int) myMath;
							// Computed years below 1971 are clamped up to 1971.
							if (weightint < 1971) {
								weight_value.setText("1971");
							} else {
								weight_value.setText(weightint + "");
							}
						}

						Log.e("sass", "index:" + index);
					}
				});
	
}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer. For
		// example, 301 px at density 2.0 gives 150.5 + 0.5, which becomes 151.
		return (int) (pxValue / scale + 0.5f);
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (isFirstResume) {
			isFirstResume = false;
			scrollView.scrollTo(648, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birth_back:
			this.finish();
			break;
		case R.id.birth_next:
			Intent intent=new Intent();
			intent.putExtra("sex", mSex);
			intent.putExtra("height", mHeight);
			intent.putExtra("weight", mWeight);
			// Sends whatever year is on screen, so if the user never scrolls, the stored or
			// default year is passed on.
			intent.putExtra("birth", weight_value.getText().toString());
			intent.setClass(this, DataActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	
}
