/*
 * Exercises the salon map and route screens the way a user reaches them. The map opens from the
 * salon list's header button, and its launch intent is reused so it gets the same extras. A tapped
 * marker fills the salon panel, and its route button passes the start and end points to
 * RouteListActivity. That screen's pager fragments are found by their route_mode argument. One
 * test sets the LocationManagerProxy.SETTING system property, and the @After method clears it so
 * later tests get their location again.
 */
package com.lordenor.laction;

import static com.lordenor.testutil.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.lordenor.chinahairshow.R;
import com.lordenor.search.SearchTest;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.MyShared;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The salons on the map stand-in and the routes to one of them. */
public class MapRouteTest extends AppTest {

	/**
	 * Runs after every test, so the "none" setting from j110NoRouteBeforeAFix cannot stop the
	 * location fix in the tests that follow it.
	 */
	@After
	public void locationBack() {
		System.clearProperty(LocationManagerProxy.SETTING);
	}

	/** The map screen as the salon list opens it (上海, both salons loaded). */
	private PoiMapActivity salonMap() {
		// The city must be saved before MerchantActivity is built, because the salon list loads
		// for the saved city; the two Shanghai salons are what the map later shows.
		MyShared.saveData("city_name", "上海市");
		MerchantActivity list = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.xlistview);
		waitUntil(() -> SearchTest.rows(lv, R.id.merchant_item_name).size() == 2);
		list.findViewById(R.id.right_image).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(PoiMapActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(PoiMapActivity.class, i).setup().get();
	}

	/**
	 * Looks only at the MapView's direct children and matches a marker by its content description
	 * against the title. It returns null when no child matches.
	 */
	private static View markerView(MapView map, String title) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i);
			if (title.equals(v.getContentDescription())) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void j110SalonsAsMarkersTapOneThenRoute() {
		PoiMapActivity a = salonMap();
		MapView map = (MapView) a.findViewById(R.id.map_view);
		// two salons, then the located position
		waitUntil(() -> map.getMap().getMapScreenMarkers().size() == 3);
		// Titles are read in getMapScreenMarkers order, which the asserts expect to be the two
		// salons (徐汇 then 浦东) before the located position.
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMap().getMapScreenMarkers()) {
			titles.add(m.getTitle());
		}
		assertEquals("悦发沙龙（徐汇店）", titles.get(0));
		assertEquals("悦发沙龙（浦东店）", titles.get(1));
		assertEquals(View.GONE, a.findViewById(R.id.map_storeDetailViewId).getVisibility());
		// tap the second salon: its panel shows, the route goes there
		markerView(map, "悦发沙龙（浦东店）").performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.map_storeDetailViewId).getVisibility());
		assertEquals("上海市浦东新区世纪大道100号", ((TextView) a.findViewById(R.id.addr)).getText().toString());
		a.findViewById(R.id.view_route).performClick();
		// The route extras carry the tapped salon as the end and the located position as the
		// start. The latitudes are compared within 1e-6 because they are doubles.
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteListActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("悦发沙龙（浦东店）", route.getStringExtra("name"));
		LatLonPoint end = route.getParcelableExtra("end_point");
		assertEquals(31.2212, end.getLatitude(), 1e-6);
		LatLonPoint start = route.getParcelableExtra("start_point");
		assertEquals(31.2304, start.getLatitude(), 1e-6);
	}

	@Test
	public void j110NoRouteBeforeAFix() {
		// With the setting at "none" no location fix is expected. A longitude and latitude saved
		// from an earlier session are still present, which shows that saved values do not count as
		// a fix.
		System.setProperty(LocationManagerProxy.SETTING, "none");
		MyShared.saveData("longitude", "121.47");
		MyShared.saveData("latitude", "31.23");
		PoiMapActivity a = salonMap();
		idleFor(200);
		a.findViewById(R.id.view_route).performClick();
		assertEquals("还未定位成功", ShadowToast.getTextOfLatestToast());
		// A refused route starts no activity, so the next started activity is null.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void j111BusDriveWalkRoutesThenOneOnTheMap() {
		// 人民广场 to the 徐汇 salon: about 5 km
		Intent i = new Intent().putExtra("start_point", new LatLonPoint(31.2304, 121.4737))
				.putExtra("end_point", new LatLonPoint(31.1893, 121.4372))
				.putExtra("cityCode", "021").putExtra("name", "悦发沙龙（徐汇店）");
		// The route list reads its endpoints, city code and salon name from the intent; to_add
		// shows the name.
		RouteListActivity a = Robolectric.buildActivity(RouteListActivity.class, i).setup().get();
		assertEquals("悦发沙龙（徐汇店）", ((TextView) a.findViewById(R.id.to_add)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// bus page first
		ListView bus = routeList(a, 1);
		waitUntil(() -> SearchTest.rows(bus, R.id.road).size() == 1);
		// The distance text is kept and later compared on the route map and the drive page. For a
		// trip of about 5 km it must match a form such as "5.37 公里".
		String km = SearchTest.rows(bus, R.id.length).get(0);
		assertTrue(km, km.matches("5\\.\\d+ 公里"));
		assertEquals("直达公交", SearchTest.rows(bus, R.id.road).get(0));
		// the bus row opens its path on the map with its steps
		bus.performItemClick(null, 1, 1);
		RouteActivity ra = Robolectric.buildActivity(RouteActivity.class, next(a, RouteActivity.class)).setup().get();
		// The step list's adapter is set only once the path has been worked out, so waiting for it
		// avoids reading an empty list.
		waitUntil(() -> ((ListView) ra.findViewById(R.id.listview)).getAdapter() != null);
		assertEquals(km, ((TextView) ra.findViewById(R.id.length)).getText().toString());
		// The first step text of the bus path includes 出发.
		assertTrue(SearchTest.rows((ListView) ra.findViewById(R.id.listview), R.id.text).get(0).contains("出发"));
		// drive tab: the same distance, an unnamed road
		a.findViewById(R.id.drive).performClick();
		// Pressing the drive tab moves the pager to page 1. The drive list is then looked up by
		// its mode 2, not by its page index.
		assertEquals(1, pager.getCurrentItem());
		ListView drive = routeList(a, 2);
		waitUntil(() -> SearchTest.rows(drive, R.id.road).size() == 1);
		// The expected road text keeps the trailing space that the row produces for an unnamed
		// road.
		assertEquals("途经 无名路 ", SearchTest.rows(drive, R.id.road).get(0));
		assertEquals(km, SearchTest.rows(drive, R.id.length).get(0));
	}

	/** The list of the pager's RouteFragment for mode (1 bus, 2 drive, 3 walk). */
	private static ListView routeList(RouteListActivity a, int mode) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof RouteFragment && f.getArguments().getInt("route_mode") == mode && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.xlistview);
			}
		}
		throw new AssertionError("no route page for mode " + mode);
	}
}
