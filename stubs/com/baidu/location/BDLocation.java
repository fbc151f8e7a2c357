// Stand-in for com.baidu.location.BDLocation (a location SDK that needs a device): one location
// fix. The setters are for whatever supplies the fix (the device side, or a test).
package com.baidu.location;

public class BDLocation {
	/** A fix found through the network. */
	public static final int TypeNetWorkLocation = 161;

	private int mLocType;
	private String mAddrStr;
	private double mLatitude;
	private double mLongitude;

	public int getLocType() {
		return mLocType;
	}

	public void setLocType(int locType) {
		mLocType = locType;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public void setAddrStr(String addrStr) {
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}
