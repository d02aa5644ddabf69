/*
 * Orders FriendsInfo objects by the pinyin form of their names, compared as plain strings; other
 * object types fail the cast.
 */
package com.fenvatra.sports.util;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Object>{

	@Override
	public int compare(Object lhs, Object rhs) {
		FriendsInfo first = (FriendsInfo)lhs;
		FriendsInfo second = (FriendsInfo)rhs;
		String firstPY = PingYinUtil.getPingYin(first.getName());
		String secondPY = PingYinUtil.getPingYin(second.getName());
		return firstPY.compareTo(secondPY);
	}
}
