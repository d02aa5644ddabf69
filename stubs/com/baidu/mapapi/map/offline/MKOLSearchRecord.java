// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOLSearchRecord: a city of the offline-map
// table; cityType 0 is the country's base map, 1 a province (with its childCities), 2 a city; size in bytes.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
