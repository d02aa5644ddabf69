/*
 * Lets the user pick a body weight by scrolling a horizontal ruler, as one step of a profile flow
 * that starts with sex and continues to HeightActivity. The shown value starts from the stored
 * "weight" preference. Releasing a touch starts the scroll view's stop detection, and its stop
 * callback turns the scroll offset into kilograms. The chosen text and the received sex are passed
 * on to the next screen.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.R;
import com.fenvatra.sports.view.ObservableHorizontalScrollView;

public class WeightActivity extends BaseActivity implements View.OnClickListener {

	private ObservableHorizontalScrollView scrollView;
	private Intent intent;
	private boolean isFirstResume = true;
	private TextView weight_value; // 体重滑动的显示控件
	private Context context; // 上下文对象
	private SharedPreferences preferences; // 存储xml文件
	private String mSex; // 获取性别
	private ImageView mSexHeadView; // 显示性别选择的头像控件
	private ImageView mSexBoadView; // 显示性别选择的身体控件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight);
		// Registered with PersonalDetailsActivity so the profile screens can be handled together
		// later.
		PersonalDetailsActivity.addActivity(this); // 方便后面进行的统一管理
		preferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE); // 获取配置文件
		intent = getIntent();
		mSex = intent.getStringExtra("sex");
		mSexHeadView = (ImageView) findViewById(R.id.userinfo_head_2);
		mSexBoadView = (ImageView) findViewById(R.id.userinfo_body_2);
		// Only sex "0" swaps in the other head and body images; any other value keeps the layout's
		// defaults.
		if ("0".equals(mSex)) {
			mSexHeadView.setImageResource(R.drawable.userinfo_userhead_1);
			mSexBoadView.setImageResource(R.drawable.user_userbody_1);
		}
		findViewById(R.id.weight_back).setOnClickListener(this);
		findViewById(R.id.weight_next).setOnClickListener(this);
		context = this;
		weight_value = (TextView) findViewById(R.id.weight_value);
		weight_value.setText(preferences.getString("weight", "60"));
		scrollView = (ObservableHorizontalScrollView) findViewById(R.id.weight_scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle every touch itself; ACTION_UP
				// only starts the stop check.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.startScrollerTask(); // 滑动结束开启的计时器
				}
				return false;
			}
		});
		scrollView.setOnScrollStopListner(new ObservableHorizontalScrollView.OnScrollStopListner() {

			@Override
			public void onScrollChange(int scrollX) {
				// Offset 0 maps to 25, which is also what the formula gives, since px2dip of 0 is
				// 0.
				if (scrollX == 0) {
					weight_value.setText("25");
				} else {
					int weight = px2dip(context, scrollX);
					// Each 7 dp of scroll adds 1 to a base of 25; e.g. at density 2, scrollX 700
					// px is 350 dp, and 350/7 + 25 = 75.
					weight_value.setText(String.valueOf(weight / 7 + 25));
				}
			}
		});
	}

	/**
	 * px转dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */

	public static int px2dip(Context context, float pxValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before the int cast rounds positive values to the nearest whole dp, e.g. 3 px
		// at density 2 gives 1.5 + 0.5, which becomes 2.
		return (int) (pxValue / scale + 0.5f);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag makes the initial scroll to 368 px happen only on the first focus, so later
		// focus changes keep the user's position.
		if (isFirstResume) {
			isFirstResume = false;
			scrollView.scrollTo(368, 0);
		}
	}

	@Override
	public void onClick(View v) {
		intent = new Intent();
		switch (v.getId()) {
			case R.id.weight_back: // 返回按钮响应
				finish();
				break;
			case R.id.weight_next: // 下一步按钮的响应
				intent.putExtra("sex", mSex);
				intent.putExtra("weight", weight_value.getText().toString());
				intent.setClass(this, HeightActivity.class);
				// This activity is not finished, so going back from HeightActivity returns here
				// with the chosen weight still shown.
				startActivity(intent);
				break;
		}
	}

}
