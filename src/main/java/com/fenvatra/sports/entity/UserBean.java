/*
 * Holds one row of a server reply as strings only; a screen fills the fields it needs and leaves
 * the rest null, and the object can travel between screens because it is serializable. No field is
 * parsed or checked here.
 */
package com.fenvatra.sports.entity;

import java.io.Serializable;

/**
 * A row of a server list (message, activity, photo, team, route, health record ...); the meaning
 * of each field depends on the screen that fills it.
 */
public class UserBean implements Serializable {
	/**
	 * Fixed at 1 so that instances written by Java serialization stay readable after compatible
	 * field changes, instead of depending on a hash computed from the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The public fields (id, sex, type, flag, context, datetime, count, lat, lon, gpxName) can be
	 * set directly or through their setters; both reach the same field, so either path gives the
	 * same value.
	 */
	public String id;
	private String mid;
	private String name;
	private String face;
	public String sex;
	private String score;
	private String rank;
	public String type;
	public String flag;
	public String context;
	public String datetime;
	public String count;
	/**
	 * Coordinates stay as text; any parsing to numbers is left to the caller.
	 */
	public String lat;
	public String lon;
	public String gpxName;
	private String endaddr;
	private String binlat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getGpxName() {
		return gpxName;
	}

	public void setGpxName(String gpxName) {
		this.gpxName = gpxName;
	}

	public String getEndaddr() {
		return endaddr;
	}

	public void setEndaddr(String endaddr) {
		this.endaddr = endaddr;
	}

	public String getBinlat() {
		return binlat;
	}

	public void setBinlat(String binlat) {
		this.binlat = binlat;
	}
}
