// Stand-in for com.baidu.location.BDLocationListener (a location SDK that needs a device).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
