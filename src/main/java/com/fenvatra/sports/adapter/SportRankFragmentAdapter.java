/*
 * Supplies a fixed two-page set of ranking fragments to a FragmentPagerAdapter: position 0 builds
 * an AllRankFragment and position 1 a FriendsRankFragment, each through newInstance when the pager
 * first needs that page.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenvatra.sports.view.AllRankFragment;
import com.fenvatra.sports.view.FriendsRankFragment;

public class SportRankFragmentAdapter extends FragmentPagerAdapter {
	

	// 初始化 Fragment 的数量
	private int pageCount = 2;


	public SportRankFragmentAdapter(FragmentManager fm,Context con) {
		super(fm);
	}

	public SportRankFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// FragmentPagerAdapter asks for a page only when it has no fragment for it yet, so each
		// newInstance call creates that page's fragment.
		switch (position) {
		case 0:
			fragment = AllRankFragment.newInstance();
			break;
		case 1:
			fragment = FriendsRankFragment.newInstance();
			break;

		default:
			break;
		}
		return fragment;
	}


	@Override
	public int getCount() {

		return pageCount;
	}
}
