/*
 * Drives the search screens and salon lists against the in-process server. Each test builds an
 * activity or hosts a fragment, waits for the list to load asynchronously, and then reads row
 * texts through rows and shows. Filters are picked from the latest popup window through areaNames
 * and pickInPopup. Before each test the city is set to Shanghai and any saved position is removed,
 * so screens locate themselves; tests that need a fixed position or no city overwrite these values
 * afterwards. Started screens are checked with next, and server effects through the store.
 */
package com.lordenor.search;

import static com.lordenor.testutil.Views.host;
import static com.lordenor.testutil.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.lordenor.chinahairshow.R;
import com.lordenor.home.SalonFragment;
import com.lordenor.laction.MerchantLocationActivity;
import com.lordenor.laction.PoiMapActivity;
import com.lordenor.laction.RouteListActivity;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.search.ui.FindCustomerActivity;
import com.lordenor.search.ui.FindHairStyleShowActivity;
import com.lordenor.search.ui.FindHairStylistActivity;
import com.lordenor.search.ui.FindMasterActivity;
import com.lordenor.search.ui.FindingActivity;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.search.ui.MerchantDetailActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.MyShared;
import com.umeng.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

/** Search and salons: lists against the server, the stand-in location and map. */
public class SearchTest extends AppTest {

	@Before
	public void inShanghai() {
		// the city the home screen's city picker keeps; no saved position, so screens locate
		MyShared.saveData("city_name", "上海市");
		// With no saved coordinates the screens have to locate; the salon test waits for the
		// latitude they save.
		MyShared.removeData("longitude");
		MyShared.removeData("latitude");
	}

	/** The texts of view id in every row of the list (header and footer rows skipped). */
	public static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh with no view to reuse, so rows are read even when they are
			// not laid out.
			View v = a.getView(i, null, list);
			// Rows without a view, or without a TextView for the id, such as header and footer
			// rows, add nothing.
			TextView t = v == null ? null : (TextView) v.findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** The rows of the open popup list. */
	static List<Object> areaNames() {
		// The latest popup's content must be a ListView. Lookups such as indexOf("浦东新区") find an
		// item only when the items are Strings.
		ListAdapter a = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(a.getItem(i));
		}
		return out;
	}

	static void pickInPopup(int position) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) p.getContentView();
		// Passes the laid-out child when there is one and null otherwise, with the position also
		// used as the row id.
		l.performItemClick(l.getChildCount() > position ? l.getChildAt(position) : null, position, position);
	}

	@Test
	public void j102FindingHostedOpensEachSearch() {
		FindingActivity f = new FindingActivity();
		FragmentActivity host = host(f);
		assertEquals("找发型师", ((TextView) f.getView().findViewById(R.id.finding_fxsORcsId)).getText().toString());
		f.getView().findViewById(R.id.searc_fxs1).performClick();
		next(host, FindHairStylistActivity.class);
		f.getView().findViewById(R.id.searc_shop1).performClick();
		next(host, MerchantActivity.class);
		f.getView().findViewById(R.id.searc_findMasterId).performClick();
		next(host, FindMasterActivity.class);
		f.getView().findViewById(R.id.searc_fxx1).performClick();
		next(host, FindHairStyleShowActivity.class);
		// a stylist finds customers instead
		login(STYLIST_PHONE, PASSWORD);
		// The stylist logs in after the fragment is hosted, so onResume is called by hand to make
		// it read the new role.
		f.onResume();
		assertEquals("找顾客", ((TextView) f.getView().findViewById(R.id.finding_fxsORcsId)).getText().toString());
		f.getView().findViewById(R.id.searc_fxs1).performClick();
		next(host, FindCustomerActivity.class);
	}

	@Test
	public void j103SalonsNearestFirstThenByAreaOpensTheOnlyOne() {
		MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		// located at the stand-in position (黄浦区): 徐汇 about 5 km, 浦东 about 7 km
		waitUntil(() -> rows(list, R.id.merchant_item_name).size() == 2
				&& MyShared.getString("latitude", "0").startsWith("31.23"));
		// Lets queued work run longer before the order of the salons is compared.
		idleFor(300);
		assertEquals(List.of("悦发沙龙（徐汇店）", "悦发沙龙（浦东店）"), rows(list, R.id.merchant_item_name));
		String near = rows(list, R.id.merchant_item_juli).get(0);
		assertTrue(near, near.endsWith("km") || near.endsWith("m"));
		// 区域 › 浦东新区: one salon only, so its detail opens at once
		a.findViewById(R.id.search_leftBtn).performClick();
		int pudong = areaNames().indexOf("浦东新区");
		// Greater than 0 also rules out indexOf's −1 for a missing name.
		assertTrue(pudong > 0);
		pickInPopup(pudong);
		// With only one salon in the area, the list skips showing it, finishes, and opens that
		// salon's detail.
		waitUntil(a::isFinishing);
		Intent detail = next(a, MerchantDetailActivity.class);
		assertEquals("悦发沙龙（浦东店）", ((com.lordenor.search.entity.Shop) detail.getSerializableExtra("data")).shopname);
	}

	@Test
	public void salonsComeFifteenAPageTheFooterLoadsTheRest() {
		// Fifteen extra salons at one spot further off, so the first page (15 rows) is full and
		// the footer has more to load.
		for (int i = 0; i < 15; i++) {
			store().insert("shop", Row.of("shopname", "分店" + i, "address", "上海", "longitude", "121.60", "latitude", "31.30",
					"cityid", "310100", "areaid", "310115", "total_comment_level", 3));
		}
		MyShared.saveData("longitude", "121.4737");
		MyShared.saveData("latitude", "31.2304");
		MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		waitUntil(() -> rows(list, R.id.merchant_item_name).size() == 15);
		assertEquals("悦发沙龙（徐汇店）", rows(list, R.id.merchant_item_name).get(0));
		// the load-more footer, the list's last row
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows(list, R.id.merchant_item_name).size() == 17);
		// nearest first: the two salons, then the branches further off, in their order
		assertEquals("分店14", rows(list, R.id.merchant_item_name).get(16));
	}

	@Test
	public void aFailedFirstSalonListHidesTheLoadingView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without active network info, the first salon load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		waitUntil(() -> a.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.ProgressLayoutId).getVisibility());
	}

	@Test
	public void j104SalonDetailStylistsMapCallShareAndApply() {
		MerchantActivity list = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.xlistview);
		waitUntil(() -> rows(lv, R.id.merchant_item_name).size() == 2);
		// Positions count the list's header row, so position 1 is the first salon, 徐汇店.
		lv.performItemClick(null, 1, 1);
		Intent i = next(list, MerchantDetailActivity.class);
		MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, i).setup().get();
		assertEquals("悦发沙龙（徐汇店）", ((TextView) d.findViewById(R.id.merchant_detail_name)).getText().toString());
		assertEquals("021-64000001", ((TextView) d.findViewById(R.id.merchant_detail_tel)).getText().toString());
		ListView stylists = (ListView) d.findViewById(R.id.merchant_detail_listv);
		waitUntil(() -> rows(stylists, R.id.item_visit_detail_project).contains("Tony老师"));
		// map: the salon alone, its panel shown; once located, 路线 opens the routes
		d.findViewById(R.id.merchant_detail_where_item).performClick();
		// The map receives a single MapInfo for this salon.
		Intent mapIntent = next(d, PoiMapActivity.class);
		ArrayList<MapInfo> marks = mapIntent.getParcelableArrayListExtra("data");
		assertEquals(1, marks.size());
		assertEquals("悦发沙龙（徐汇店）", marks.get(0).name);
		PoiMapActivity map = Robolectric.buildActivity(PoiMapActivity.class, mapIntent).setup().get();
		assertTrue(map.findViewById(R.id.view_route).isShown());
		// A second marker appears only once the map has located itself, and only then is 路线
		// tapped.
		waitUntil(() -> ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().size() == 2);
		map.findViewById(R.id.view_route).performClick();
		assertEquals("悦发沙龙（徐汇店）", next(map, RouteListActivity.class).getStringExtra("name"));
		// call: asks first, then dials
		d.findViewById(R.id.merchant_detail_telView).performClick();
		AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Dialing waits for the positive button; the next started activity carries the salon's
		// number as a tel: URI.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(20);
		assertEquals("tel:021-64000001", shadowOf(d).getNextStartedActivity().getDataString());
		// share with the pager's image
		d.findViewById(R.id.right_image).performClick();
		Intent share = next(d, ShareActivity.class);
		// The share message is the salon's name and address joined by a newline.
		assertEquals("悦发沙龙（徐汇店）\n上海市徐汇区漕溪北路88号", share.getStringExtra("message"));
		// a stylist asks to be certified here; twice is refused
		login(NEW_STYLIST_PHONE, PASSWORD);
		d.findViewById(R.id.shop_detail_attest).performClick();
		waitUntil(() -> "申请成功,请等待商户审核".equals(ShadowToast.getTextOfLatestToast()));
		Row u = Users.byPhone(store(), NEW_STYLIST_PHONE);
		// Exactly one application row links this user to shop 1; the second click only gets a
		// refusal toast.
		assertEquals(1, store().count("shop_auth", r -> r.is("user_id", u.id()) && r.is("shop_id", 1)));
		d.findViewById(R.id.shop_detail_attest).performClick();
		waitUntil(() -> "您已经申请过了,请等待商户审核".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j104BindSalonFromRegistrationNeedsRealName() {
		login(NEW_STYLIST_PHONE, PASSWORD);
		// attest 1 opens the list as part of registration, where attesting first asks for a real
		// name.
		MerchantActivity list = Robolectric.buildActivity(MerchantActivity.class,
				new Intent().putExtra("attest", 1)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.xlistview);
		waitUntil(() -> rows(lv, R.id.merchant_item_name).size() == 2);
		// Position 2, after the header, is the second salon, whose shop_id is 2.
		lv.performItemClick(null, 2, 2);
		MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class,
				next(list, MerchantDetailActivity.class)).setup().get();
		d.findViewById(R.id.shop_detail_attest).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming with the name field empty is refused with a toast.
		dialog.findViewById(R.id.grab_order_dialog_defineId).performClick();
		assertEquals("亲，你还没填写真实姓名", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.grab_order_dialog_editTextId)).setText("李丽");
		dialog.findViewById(R.id.grab_order_dialog_defineId).performClick();
		waitUntil(d::isFinishing);
		Row u = Users.byPhone(store(), NEW_STYLIST_PHONE);
		// Binding stores the shop and the real name on the user and adds one shop_auth row.
		assertEquals(2L, u.lng("shop_id"));
		assertEquals("李丽", u.str("realname"));
		assertEquals(1, store().count("shop_auth", r -> r.is("user_id", u.id()) && r.is("shop_id", 2)));
	}

	@Test
	public void j105StylistsNearestFirstAndOnTheMap() {
		FindHairStylistActivity a = Robolectric.buildActivity(FindHairStylistActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		waitUntil(() -> rows(list, R.id.merchant_detail_item_name).size() == 2);
		// Stylists are listed nearest first from the located position.
		assertEquals(List.of("Tony老师", "Kevin"), rows(list, R.id.merchant_detail_item_name));
		assertEquals("门店:悦发沙龙（徐汇店）", rows(list, R.id.merchant_detail_item_shop).get(0));
		a.findViewById(R.id.right_image).performClick();
		Intent map = next(a, MerchantLocationActivity.class);
		ArrayList<MapInfo> marks = map.getParcelableArrayListExtra("data");
		// The map gets one mark per listed stylist; the second, Kevin's, names his salon in its
		// address.
		assertEquals("所属沙龙:悦发沙龙（浦东店）", marks.get(1).address);
		// 排序 › 女神: no female stylist in Shanghai, the empty view shows
		a.findViewById(R.id.search_rightBtn).performClick();
		// Popup row 4 is 女神; no matching stylist leaves the list empty and shows the empty view.
		pickInPopup(4);
		waitUntil(() -> a.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list, R.id.merchant_detail_item_name).size());
	}

	@Test
	public void j106MastersOnlyStarTeachers() {
		FindMasterActivity a = Robolectric.buildActivity(FindMasterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		waitUntil(() -> rows(list, R.id.merchant_detail_item_name).size() > 0);
		idleFor(300);
		// Only one stylist is listed as a master once loading has settled.
		assertEquals(List.of("Tony老师"), rows(list, R.id.merchant_detail_item_name));
		// 排序 › 女神: Tony is a man, no woman is a master
		a.findViewById(R.id.search_rightBtn).performClick();
		pickInPopup(4);
		waitUntil(() -> a.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list, R.id.merchant_detail_item_name).size());
	}

	@Test
	public void j107CustomersNearestFirstAndOnTheMap() {
		// An empty city name lifts the city filter, so customers in both Shanghai and Beijing are
		// listed.
		MyShared.saveData("city_name", "");
		FindCustomerActivity a = Robolectric.buildActivity(FindCustomerActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		waitUntil(() -> rows(list, R.id.merchant_detail_item_name).size() == 2);
		// nearest first: 小美 in Shanghai, 阿强 in Beijing
		assertEquals(List.of("小美", "阿强"), rows(list, R.id.merchant_detail_item_name));
		a.findViewById(R.id.right_image).performClick();
		assertEquals(2, next(a, MerchantLocationActivity.class).getParcelableArrayListExtra("data").size());
	}

	@Test
	public void j108ShowsNewestFirstThenMostRoses() {
		FindHairStyleShowActivity a = Robolectric.buildActivity(FindHairStyleShowActivity.class).setup().get();
		com.lordenor.view.MyPbListView shows = (com.lordenor.view.MyPbListView) a.findViewById(R.id.pblistview);
		waitUntil(() -> shows(shows).size() == 3);
		// By default the shows are newest first.
		assertEquals(List.of("发型师：小美", "发型师：Tony老师", "发型师：Kevin"), shows(shows));
		// 排序 › 玫瑰最多
		a.findViewById(R.id.search_rightBtn).performClick();
		// Popup row 2 is 玫瑰最多; after the reload Tony老师's show comes first.
		pickInPopup(2);
		waitUntil(() -> shows(shows).size() == 3);
		assertEquals("发型师：Tony老师", shows(shows).get(0));
		// 区域 › 浦东新区: only Kevin's show
		a.findViewById(R.id.search_leftBtn).performClick();
		pickInPopup(areaNames().indexOf("浦东新区"));
		waitUntil(() -> shows(shows).equals(List.of("发型师：Kevin")));
	}

	static List<String> shows(com.lordenor.view.MyPbListView v) {
		List<String> out = new ArrayList<String>();
		// Reads the list inside MyPbListView; its adapter can be null before the first load, which
		// the loop guard turns into an empty result.
		ListAdapter a = v.mListView.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, v.mListView);
			TextView t = row == null ? null : (TextView) row.findViewById(R.id.infos_list_fxsNameId);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void j109SalonFragmentHostedListsRecommendedSalons() {
		SalonFragment f = new SalonFragment();
		FragmentActivity host = host(f);
		ListView list = (ListView) f.getView().findViewById(R.id.xlistview);
		waitUntil(() -> rows(list, R.id.merchant_item_name).size() == 2);
		assertEquals("悦发沙龙（徐汇店）", rows(list, R.id.merchant_item_name).get(0));
		// Position 2 after the header opens the second salon's detail from the hosted fragment.
		list.performItemClick(null, 2, 2);
		next(host, MerchantDetailActivity.class);
	}
}
