// Stand-in for the location SDK's AMapLocationListener (stubs/): an android LocationListener that
// also takes the SDK's richer fix. LocationManagerProxy calls onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	/** location is null when the location setting says there is no fix ("none"). */
	void onLocationChanged(AMapLocation location);
}
