package com.lordenor.laction;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.entity.Location;
import com.lordenor.model.City;
import com.lordenor.search.entity.Area;
import com.lordenor.utils.MyShared;
import com.lordenor.view.MyProgressDialog;

import java.util.List;
import java.util.Locale;

/**
 * "Where am I": takes one fix from the AMap location service, turns it into an address, a city
 * full name and a district code (from the fix, else region.db) and reports the result on the UI
 * thread. Constructing a Locate starts a fix; locate() starts another one. A fix without a usable
 * address, or none within TIMEOUT ms, is reported as a failure.
 */
public class Locate {

	public interface LocateCallback {
		void locateSuccess(Location location);

		void locateFail(String msg);
	}

	private static final long TIMEOUT = 15000;
	private static final String FAIL_MSG = "定位失败";

	private final Context context;
	private final LocateCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManagerProxy locationManager;
	private boolean showDialog;
	private MyProgressDialog dialog;
	/** Number of the running fix; answers for older numbers are dropped. */
	private int attempt = 0;
	private boolean waiting = false;
	private Runnable timeout;
	private AMapLocationListener listener;

	public Locate(Context context, LocateCallback callback) {
		this(context, callback, false);
	}

	/**
	 * @param showDialog true shows a "locating" dialog while the fix runs
	 */
	public Locate(Context context, LocateCallback callback, boolean showDialog) {
		this.context = context;
		this.callback = callback;
		this.showDialog = showDialog;
		locate();
	}

	public void isShowDialog(boolean show) {
		this.showDialog = show;
	}

	/**
	 * Starts a new fix with the same callback.
	 */
	public void locate() {
		final int id = ++attempt;
		waiting = true;
		showProgress();
		handler.removeCallbacks(timeout);
		timeout = new Runnable() {
			@Override
			public void run() {
				finish(id, null, FAIL_MSG);
			}
		};
		handler.postDelayed(timeout, TIMEOUT);
		try {
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(context);
			}
			stopUpdates();
			listener = new AMapLocationListener() {

				@Override
				public void onLocationChanged(final AMapLocation location) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onFix(id, location);
						}
					});
				}

				@Override
				public void onLocationChanged(android.location.Location location) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			locationManager.requestLocationUpdates("lbs", 5000, 10, listener);
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish(id, null, FAIL_MSG);
				}
			});
		}
	}

	/**
	 * Stops reporting: running and later answers of this Locate are dropped until locate() is
	 * called again.
	 */
	public void deactivate() {
		attempt++;
		waiting = false;
		handler.removeCallbacks(timeout);
		dismissProgress();
		stopUpdates();
		locationManager = null;
	}

	/**
	 * Puts the address of (lat, lng) into the TextView; the text stays as it is when no address is
	 * found.
	 */
	public void locationPointSearch(final double lat, final double lng, final TextView target) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Address address = reverseGeocode(lat, lng);
				if (address == null) {
					return;
				}
				final String text = addressText(address);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (target != null && text.length() > 0) {
							target.setText(text);
						}
					}
				});
			}
		}).start();
	}

	private void onFix(final int id, AMapLocation fix) {
		if (id != attempt || !waiting) {
			return;
		}
		if (fix == null) {
			finish(id, null, FAIL_MSG);
			return;
		}
		final AMapLocation place = fix;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Location location = describe(place);
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(id, location, FAIL_MSG);
					}
				});
			}
		}).start();
	}

	private void finish(int id, Location location, String failMsg) {
		if (id != attempt || !waiting) {
			return;
		}
		waiting = false;
		handler.removeCallbacks(timeout);
		dismissProgress();
		stopUpdates();
		if (callback == null) {
			return;
		}
		if (location != null) {
			callback.locateSuccess(location);
		} else {
			callback.locateFail(failMsg);
		}
	}

	/** The Location of a fix, or null when it names no city. Runs off the UI thread. */
	private Location describe(AMapLocation fix) {
		String cityName = fix.getCity();
		if (isEmpty(cityName)) {
			return null;
		}
		Location location = new Location();
		location.lat = fix.getLatitude();
		location.lng = fix.getLongitude();
		location.cityName = cityName;
		location.address = fix.getAddress();
		location.adCode = isEmpty(fix.getAdCode()) ? districtCode(cityName, fix.getDistrict()) : fix.getAdCode();
		remember(location);
		return location;
	}

	/**
	 * Keeps the located city for the screens that read it: "my_city_name", "my_city_id" (its code in
	 * region.db), "my_province__id" and "my_area_id" (the district code).
	 */
	private void remember(Location location) {
		try {
			City city = new CityOper(context).findByFullName(location.cityName);
			MyShared.saveData("my_city_name", location.cityName);
			if (city != null) {
				MyShared.saveData("my_city_id", city.getId());
				MyShared.saveData("my_province__id", city.getId().substring(0, 2) + "0000");
			}
			if (!isEmpty(location.adCode)) {
				MyShared.saveData("my_area_id", location.adCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Address reverseGeocode(double lat, double lng) {
		try {
			if (!Geocoder.isPresent()) {
				return null;
			}
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(lat, lng, 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			return list.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String addressText(Address address) {
		if (address.getMaxAddressLineIndex() >= 0 && !isEmpty(address.getAddressLine(0))) {
			return address.getAddressLine(0);
		}
		StringBuilder text = new StringBuilder();
		String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
				address.getThoroughfare(), address.getFeatureName() };
		String last = null;
		for (String part : parts) {
			if (!isEmpty(part) && !part.equals(last)) {
				text.append(part);
				last = part;
			}
		}
		return text.toString();
	}

	/** Code of the district named district inside the city, from region.db; null if unknown. */
	private String districtCode(String cityName, String district) {
		if (isEmpty(district)) {
			return null;
		}
		try {
			CityOper cityOper = new CityOper(context);
			City city = cityOper.findByFullName(cityName);
			if (city == null && !cityName.contains("市")) {
				city = cityOper.findByFullName(cityName + "市");
			}
			if (city == null) {
				return null;
			}
			for (Area area : cityOper.findByCityCode(city.getId())) {
				if (district.equals(area.name)) {
					return area.id;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showProgress() {
		if (!showDialog || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		try {
			if (dialog == null) {
				dialog = new MyProgressDialog(context, "正在定位...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissProgress() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopUpdates() {
		try {
			if (locationManager != null && listener != null) {
				locationManager.removeUpdates(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener = null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
