// Stand-in for the location SDK's AMapLocation (stubs/): an android Location carrying the
// reverse-geocoded place of the fix (province, city, district, address, city code, adcode), all
// taken from the location setting read by LocationManagerProxy.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";
	private String cityCode = "";
	private String adCode = "";

	AMapLocation(String provider) {
		super(provider);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	/** Telephone area code of the city, e.g. "021". */
	public String getCityCode() {
		return cityCode;
	}

	/** Administrative division code of the district, e.g. "310101". */
	public String getAdCode() {
		return adCode;
	}

	void setPlace(String province, String city, String district, String address, String cityCode,
			String adCode) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}
}
