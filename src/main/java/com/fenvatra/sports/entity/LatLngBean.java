package com.fenvatra.sports.entity;

import java.io.Serializable;

/**
 * A serializable point (latitude, longitude) that travels in intents and bundles.
 */
public class LatLngBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public double lat;
	public double lon;

	public LatLngBean(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
