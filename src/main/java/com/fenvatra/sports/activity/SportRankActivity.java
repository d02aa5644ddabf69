/*
 * Shows two rank pages in a ViewPager with a two-button RadioGroup above it and keeps the two in
 * step. Swiping checks the matching button and swaps the tab backgrounds, and checking a button
 * moves the pager. Page 0 pairs with btn_zone_topic_all and page 1 with btn_zone_friends_tag. The
 * screen is locked to portrait after the views are set up.
 */
package com.fenvatra.sports.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.SportRankFragmentAdapter;

public class SportRankActivity extends FragmentActivity {

	private ImageView back;

	private SportRankFragmentAdapter mfragmentAdapter;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private RadioButton allrankbutton;
	private RadioButton friendrankbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_rank_layout);
		init();
		// Portrait is requested only when a different orientation is currently set.
		if (SportRankActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			SportRankActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SportRankActivity.this.finish();
			}
		});
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.vp_zone_view);

		mRadioGroup = (RadioGroup) findViewById(R.id.zone_radioGroup);

		back = (ImageView) findViewById(R.id.iv_zone_back);

		mfragmentAdapter = new SportRankFragmentAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mfragmentAdapter);

		allrankbutton = (RadioButton) findViewById(R.id.btn_zone_topic_all);
		friendrankbutton = (RadioButton) findViewById(R.id.btn_zone_friends_tag);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Tab backgrounds are swapped only here, so a page change caused by a button check
				// also updates them through this callback. The check call then fires
				// onCheckedChanged, which asks for the page already shown.
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.btn_zone_topic_all);
					allrankbutton.setBackgroundResource(R.drawable.title_tab_left_sel);
					friendrankbutton.setBackgroundResource(R.drawable.title_tab_right);
					break;
				case 1:
					mRadioGroup.check(R.id.btn_zone_friends_tag);
					allrankbutton.setBackgroundResource(R.drawable.title_tab_left);
					friendrankbutton.setBackgroundResource(R.drawable.title_tab_right_sel);
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup calls this only when the checked id changes, so a check from
				// onPageSelected for the button already checked does not loop back.
				switch (checkedId) {
				case R.id.btn_zone_topic_all:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.btn_zone_friends_tag:
					mViewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * commitAllowingStateLoss lets the replace go through even after state has been saved, but the
	 * change may then be lost if the activity is restored.
	 */
	protected void replaceFragment(int viewId, Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		fragmentManager.beginTransaction().replace(viewId, fragment).commitAllowingStateLoss();
	}
}
