// Stand-in for the location SDK's LocationProviderProxy (stubs/): provider names; the stand-in
// reports the same setting-given position for every provider.
package com.amap.api.location;

public final class LocationProviderProxy {

	/** The network ("lbs") provider name callers pass to requestLocationUpdates. */
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
