// Home tab (adverts carousel, shortcut buttons, recommended home-visit stylists, unread badge)
// and city (the opened-city list when no city is saved; the picked city saved and shown).
package com.lordenor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.citylist.OpenCityListActivity;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.MyShared;
import com.lordenor.video.VideoListActivity;
import com.lordenor.view.MyViewPagerAdvert2;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends AppTest {

	/**
	 * The list wraps its rows with header or footer views, so the inner adapter is unwrapped to
	 * count data rows only. This cast fails if the list has no such wrapper.
	 */
	private static BaseAdapter rows(ListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Fresh row views are built for each position, so the texts come from the adapter's data
	 * rather than from laid-out children.
	 */
	private static List<String> texts(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		BaseAdapter a = rows(list);
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private static String started(Activity a) {
		// This consumes the next started intent, so calls made in a row each read the following
		// start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeTabShowsServerAdvertsAndStylistsAndOpensTheirScreens() {
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		ListView list = (ListView) home.findViewById(R.id.visit_detail_project_listid);
		// Two home-visit stylists are recommended, and the wait covers their asynchronous load.
		waitUntil(() -> rows(list).getCount() == 2);
		assertEquals(List.of("Tony老师", "Kevin"), texts(list, R.id.item_visit_detail_project));
		// The price shown for the first stylist is the lowest project_price among the projects of
		// the user with huserid 3. It is formatted by the server's own text helper, then prefixed
		// with ¥.
		assertEquals("¥" + stubserver.Util.text(store().where("service_project", "huserid", 3).stream()
				.mapToDouble(p -> p.dbl("project_price")).min().getAsDouble()),
				((TextView) rows(list).getView(0, null, list).findViewById(R.id.item_visit_detail_project_Price)).getText().toString());
		// the carousel holds the two home adverts (plus the two wrap-around copies); the first opens its page
		ViewPager pager = ((MyViewPagerAdvert2) home.findViewById(R.id.groupbuy_home_fragment_viewPagerId)).mViewPager;
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(store().get("advert", 1).str("advert_address"), web.getStringExtra("url"));
		// a stylist's 预约 opens the booking page of that stylist
		rows(list).getView(0, null, list).findViewById(R.id.item_visit_detail_yuyueBtn).performClick();
		Intent visit = shadowOf(home).getNextStartedActivity();
		assertEquals(VisitDetailActivity.class.getName(), visit.getComponent().getClassName());
		// The booking page receives id 3, the same user whose projects set the price above.
		assertEquals(3, visit.getIntExtra("id", 0));
		// the shortcut buttons
		home.findViewById(R.id.find_1).performClick();
		// Each shortcut click is checked right after it, because started() consumes one intent per
		// call.
		assertEquals(VideoListActivity.class.getName(), started(home));
		home.findViewById(R.id.find_4).performClick();
		assertEquals(VisitListActivity.class.getName(), started(home));
		home.findViewById(R.id.find_5).performClick();
		assertEquals(MerchantActivity.class.getName(), started(home));
	}

	@Test
	public void unreadBadgeShowsTheServersCount() {
		login(CUSTOMER_PHONE, PASSWORD);
		// Message 1 is copied without its id, so inserting it adds a second unread message with a
		// new id.
		stubserver.Row m = new stubserver.Row(store().get("message", 1));
		m.remove("id");
		store().insert("message", m);
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		TextView badge = (TextView) home.findViewById(R.id.right_image_round_icon);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		// two unread messages, the seed's paid order awaiting service and an unread comment on the
		// user's post
		assertEquals("4", badge.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_rdbt3_readIconId).getVisibility());
	}

	@Test
	public void noUnreadBadgeWhenAllMessagesAreRead() {
		// Marking the message read and moving the service order to pay_status 2 clears those
		// sources of the count before login.
		store().get("message", 1).put("is_read", 1);
		store().get("service_order", 1).put("pay_status", 2);
		login(CUSTOMER_PHONE, PASSWORD);
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		TextView name = (TextView) home.findViewById(R.id.home_3_mine_nameId);
		waitUntil(() -> "小美".contentEquals(name.getText()));
		// The badge must stay hidden, so there is nothing to wait for. The test first waits for
		// login, then idles 300 ms so the count request can finish.
		idleFor(300);
		assertEquals(View.GONE, home.findViewById(R.id.right_image_round_icon).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_rdbt3_readIconId).getVisibility());
	}

	@Test
	public void withoutSavedCityTheCityListOpensAndThePickedCityIsShown() {
		store().delete("app_version", row -> true);
		// No city is saved, and version rows are removed, so no update dialog competes with the
		// city list.
		HomeAcitivity home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		// after two seconds the opened-city list is offered
		waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 5000);
		Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(OpenCityListActivity.class.getName(), ask.getComponent().getClassName());
		OpenCityListActivity cities = Robolectric.buildActivity(OpenCityListActivity.class, ask).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.open_citylist_listViewid);
		waitUntil(() -> list.getAdapter() != null);
		// The open-city list holds 3 cities. Picking position 1 returns result code 9 and saves
		// that city's id at once.
		assertEquals(3, list.getAdapter().getCount());
		TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.open_citylist_citynameId);
		assertEquals("北京市", second.getText().toString());
		list.performItemClick(second, 1, 0);
		assertEquals(9, shadowOf(cities).getResultCode());
		assertEquals("110100", MyShared.getString("city_id", "0"));
		// The two activities are built separately, so the picked result is handed back to the home
		// screen by hand. The home screen then shows the city.
		shadowOf(home).receiveResult(ask, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京市", ((TextView) home.findViewById(R.id.left_city)).getText().toString());
		// the next start shows the saved city
		HomeAcitivity again = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		assertEquals("北京市", ((TextView) again.findViewById(R.id.left_city)).getText().toString());
		// opening the city list again keeps the saved city
		OpenCityListActivity reopened = Robolectric.buildActivity(OpenCityListActivity.class).setup().get();
		waitUntil(() -> ((ListView) reopened.findViewById(R.id.open_citylist_listViewid)).getAdapter() != null);
		// The reopened list must leave the saved id and name unchanged.
		assertEquals("110100|北京市", MyShared.getString("city_id", "0") + "|" + MyShared.getString("city_name", ""));
	}

	@Test
	public void locatedCityThatIsNotOpenedIsRefused() {
		// The located position is set through a system property to a city missing from the open
		// list.
		System.setProperty("stub.location", "23.1291,113.2644,广东省,广州市,天河区");
		try {
			OpenCityListActivity cities = Robolectric.buildActivity(OpenCityListActivity.class).setup().get();
			ListView list = (ListView) cities.findViewById(R.id.open_citylist_listViewid);
			TextView located = (TextView) cities.findViewById(R.id.open_citylist_locateCityId);
			waitUntil(() -> list.getAdapter() != null && "广州市".equals(located.getText().toString()));
			located.performClick();
			// Tapping a located city that is not opened is refused with a toast, and the list
			// stays open.
			assertEquals("该城市暂未开通，敬请期待！", ShadowToast.getTextOfLatestToast());
			assertEquals(false, cities.isFinishing());
		} finally {
			// The property is cleared in finally so later tests do not inherit the location.
			System.clearProperty("stub.location");
		}
	}
}
