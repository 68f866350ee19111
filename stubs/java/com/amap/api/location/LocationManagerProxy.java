// Stand-in for the location SDK's LocationManagerProxy (stubs/). Each requestLocationUpdates call
// reports ONE fix, posted on the main looper, to the listener's onLocationChanged(AMapLocation).
// The fix comes from a setting:
//   system property "stub.location" = "lat,lng,province,city,district[,address[,cityCode[,adCode]]]"
//   default "31.2304,121.4737,上海市,上海市,黄浦区,上海市黄浦区,021,310101"
//   (read at each request; address defaults to province+city+district without repeats, the
//   codes to ""). The value "none" (or an unreadable value) reports null: no fix.
// removeUpdates(listener) and destroy() drop fixes not yet delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationManagerProxy {

	public static final String SETTING = "stub.location";
	public static final String DEFAULT_LOCATION =
			"31.2304,121.4737,上海市,上海市,黄浦区,上海市黄浦区,021,310101";

	private static LocationManagerProxy instance;

	private final Context appContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Pending> pending = new ArrayList<Pending>();

	private LocationManagerProxy(Context appContext) {
		this.appContext = appContext;
	}

	/** One proxy per application. */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		if (instance == null || instance.appContext != app) {
			instance = new LocationManagerProxy(app);
		}
		return instance;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		final Pending p = new Pending(listener, readFix(provider));
		pending.add(p);
		handler.post(new Runnable() {
			public void run() {
				if (pending.remove(p)) {
					p.listener.onLocationChanged(p.fix);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (Iterator<Pending> it = pending.iterator(); it.hasNext();) {
			if (it.next().listener == listener) {
				it.remove();
			}
		}
	}

	public void destroy() {
		pending.clear();
	}

	private static AMapLocation readFix(String provider) {
		String value = System.getProperty(SETTING, DEFAULT_LOCATION).trim();
		if ("none".equalsIgnoreCase(value)) {
			return null;
		}
		String[] f = value.split(",", -1);
		try {
			AMapLocation fix = new AMapLocation(provider != null ? provider
					: LocationProviderProxy.AMapNetwork);
			fix.setLatitude(Double.parseDouble(f[0].trim()));
			fix.setLongitude(Double.parseDouble(f[1].trim()));
			fix.setAccuracy(30f);
			fix.setTime(System.currentTimeMillis());
			String province = part(f, 2), city = part(f, 3), district = part(f, 4);
			String address = part(f, 5);
			if (address.length() == 0) {
				address = (province.equals(city) ? "" : province) + city + district;
			}
			fix.setPlace(province, city, district, address, part(f, 6), part(f, 7));
			return fix;
		} catch (RuntimeException e) {
			Log.w("LocationManagerProxy", "unreadable " + SETTING + ": " + value);
			return null;
		}
	}

	private static String part(String[] f, int i) {
		return i < f.length ? f[i].trim() : "";
	}

	private static final class Pending {
		final AMapLocationListener listener;
		final AMapLocation fix;

		Pending(AMapLocationListener listener, AMapLocation fix) {
			this.listener = listener;
			this.fix = fix;
		}
	}
}
