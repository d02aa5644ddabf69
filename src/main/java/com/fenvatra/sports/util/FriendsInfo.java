/*
 * Holds one person row as strings: the first constructor sets id, head icon, name and level, and
 * the other two add rid or range on top; note, flag, rank and frp_flag are set afterwards through
 * setters, and id, head icon, name, level and range cannot change after construction.
 */
package com.fenvatra.sports.util;

import java.io.Serializable;

/**
 * A friend, friend request, ranking or nearby-user row. rid is the request id for requests and
 * the "0"/"1" selection on the invite screen.
 */
public class FriendsInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String headIcon;
	private String name;
	private String level;
	private String range;
	private String rid;
	private String note;
	private String flag;
	private String rank;
	private String frp_flag;

	public FriendsInfo(String id, String headIcon, String name, String level) {
		this.id = id;
		this.headIcon = headIcon;
		this.name = name;
		this.level = level;
	}

	public FriendsInfo(String id, String headIcon, String name, String level, String rid) {
		this(id, headIcon, name, level);
		this.rid = rid;
	}

	/**
	 * Passes its first four values on and stores range; rid stays null.
	 */
	public FriendsInfo(String id, String headIcon, String name, String level, String sex, String range) {
		this(id, headIcon, name, level);
		this.range = range;
	}

	public String getId() {
		return id;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getRange() {
		return range;
	}

	public String getRid() {
		return rid;
	}

	/**
	 * Of the constructor fields, only rid can be reassigned later.
	 */
	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getFrp_flag() {
		return frp_flag;
	}

	public void setFrp_flag(String frp_flag) {
		this.frp_flag = frp_flag;
	}
}
