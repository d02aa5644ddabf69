package com.fenvatra.sports.entity;

/**
 * One GPX track point, latitude and longitude as read from the file.
 */
public class GpxBean {
	private String lat;
	private String lon;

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
}
