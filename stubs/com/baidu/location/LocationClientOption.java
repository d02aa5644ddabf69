// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the scan span (ms) is kept;
// below 1000 the client locates once, as the SDK does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
