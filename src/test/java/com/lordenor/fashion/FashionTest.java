/*
 * Robolectric tests for the fashion news screens. They cover FashionInformationActivity's four
 * tabs, the pages their rows open, the two hair galleries and the two detail screens. Rows and
 * pages come from a server at 127.0.0.1. page() downloads the URL a WebView was last told to load,
 * and the test checks that page's text. Rows are picked with performItemClick on the list. The
 * intent started for the expected screen is then taken from next(...) and checked, or used to
 * build that screen.
 */
package com.lordenor.fashion;

import static com.lordenor.testutil.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.home.FashionInformationActivity;
import com.lordenor.home.HtmlActivity;
import com.lordenor.search.SearchTest;
import com.lordenor.testutil.AppTest;
import com.lordenor.view.CustomViewSwitcher;
import com.umeng.share.ShareActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.maxwin.view.PbListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Fashion news: lists from the server, their pages and the picture galleries. */
public class FashionTest extends AppTest {

	private static String page(String url) throws Exception {
		// Reads the whole response body as UTF-8. Try-with-resources closes the stream even when
		// the read throws.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
		// Returns the root view of the first fragment of the given class among the activity's
		// support fragments. If there is none, it throws an AssertionError, which fails the test
		// with the class name.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** An Html screen started with intent: the URL its WebView loads and that page's text. */
	private static String shownPage(Intent intent, Class<? extends HtmlActivity> type) throws Exception {
		HtmlActivity h = Robolectric.buildActivity(type, intent).setup().get();
		// The WebView's shadow gives the last URL passed to it. The URL is also the assertion
		// message, so a wrong host shows in the failure.
		String url = shadowOf((WebView) h.findViewById(R.id.html_webViewId)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		return page(url);
	}

	@Test
	public void j112NewsTabsListFromServerAndOpenTheirPages() throws Exception {
		FashionInformationActivity a = Robolectric.buildActivity(FashionInformationActivity.class).setup().get();
		// Several tabs use the id R.id.xlistview. The lookup is therefore scoped to one fragment's
		// view, rather than taking the first match in the whole activity.
		ListView focus = (ListView) fragmentView(a, FashionFocusHairFragment.class).findViewById(R.id.xlistview);
		waitUntil(() -> SearchTest.rows(focus, R.id.item_fashion_activity_list_titleId).size() == 2);
		assertEquals(List.of("染发色彩趋势", "今夏流行短发"), SearchTest.rows(focus, R.id.item_fashion_activity_list_titleId));
		// Position 2 must open "今夏流行短发", the second title. So exactly one row comes before the
		// news rows.
		focus.performItemClick(null, 2, 2);
		Intent html = next(a, HtmlActivity.class);
		assertTrue(shownPage(html, HtmlActivity.class).contains("今夏流行短发"));
		// 名人 tab
		a.findViewById(R.id.groupbuy_fasion_tab2).performClick();
		// The second tab moves the pager to page index 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.home_fragment_viewPagerId)).getCurrentItem());
		ListView people = (ListView) fragmentView(a, FashionPeopleNewsFragment.class).findViewById(R.id.xlistview);
		waitUntil(() -> SearchTest.rows(people, R.id.item_fashion_people_news_list_title).size() == 1);
		assertEquals("第1期", SearchTest.rows(people, R.id.item_fashion_people_news_list_count).get(0));
		// Position 1 is the only people row, since one row again comes before the news rows.
		people.performItemClick(null, 1, 1);
		assertTrue(shownPage(next(a, HtmlActivity.class), HtmlActivity.class).contains("早上九点开门"));
		// 发型 tab: the picture set opens its gallery
		a.findViewById(R.id.groupbuy_fasion_tab3).performClick();
		PbListView hair = (PbListView) fragmentView(a, FashionHairFragment.class).findViewById(R.id.pbListViewId);
		// countItems leaves out header and footer rows, so 1 means a single picture set came back.
		waitUntil(() -> hair.getAdapter() != null && countItems(hair.getAdapter()) == 1);
		hair.performItemClick(null, 1, 0);
		Intent gallery = next(a, FashionHairDetailActivity.class);
		assertEquals("日系发型图集", gallery.getStringExtra("title"));
	}

	private static int countItems(ListAdapter a) {
		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// added. For example, 1 header plus 1 set plus 1 footer gives getCount 3 and a result of
		// 1. Any other adapter is counted as it is.
		return a.getCount() - (a instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) a).getHeadersCount() + ((android.widget.HeaderViewListAdapter) a).getFootersCount() : 0);
	}

	@Test
	public void j112EmptyPeopleNewsShowsEmptyView() {
		// Removes the information rows with info_type 3 before the screen loads. The people tab is
		// then expected to show its empty layout.
		store().delete("information", r -> r.is("info_type", 3));
		FashionInformationActivity a = Robolectric.buildActivity(FashionInformationActivity.class).setup().get();
		View people = fragmentView(a, FashionPeopleNewsFragment.class);
		waitUntil(() -> people.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
	}

	/** The gallery's extras as FashionHairFragment passes them, from the server's list. */
	private Intent galleryExtras(Class<?> type) {
		// Starts the list and clicks the picture set, just as the tab test does. Then it copies
		// the started intent and points it at the given activity class, so both galleries start
		// with the same extras.
		FashionInformationActivity a = Robolectric.buildActivity(FashionInformationActivity.class).setup().get();
		PbListView hair = (PbListView) fragmentView(a, FashionHairFragment.class).findViewById(R.id.pbListViewId);
		waitUntil(() -> hair.getAdapter() != null && countItems(hair.getAdapter()) == 1);
		hair.performItemClick(null, 1, 0);
		Intent i = next(a, FashionHairDetailActivity.class);
		// The Intent copy constructor keeps the extras, and setClassName changes only the target
		// component.
		return new Intent(i).setClassName(a, type.getName());
	}

	@Test
	public void j113GalleryPagesThroughImagesAndSharesTheShownOne() {
		FashionHairDetailActivity g = Robolectric.buildActivity(FashionHairDetailActivity.class,
				galleryExtras(FashionHairDetailActivity.class)).setup().get();
		ViewPager pager = (ViewPager) g.findViewById(R.id.fashionHair_viewPagerId);
		// The set from the server holds two pictures.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		idleFor(50);
		// After paging to the second picture, sharing must carry that picture's text, not the
		// first one's.
		g.findViewById(R.id.right_image).performClick();
		Intent share = next(g, ShareActivity.class);
		assertEquals("慵懒卷发", share.getStringExtra("message"));
	}

	@Test
	public void j113RotatingGallerySwipesAndStopsAtTheEnds() {
		FashionHairDetailActivity2 g = Robolectric.buildActivity(FashionHairDetailActivity2.class,
				galleryExtras(FashionHairDetailActivity2.class)).setup().get();
		CustomViewSwitcher sw = (CustomViewSwitcher) g.findViewById(R.id.fashionHair_viewPagerId);
		assertEquals("1/2", count(sw));
		swipe(sw, -300); // to the left: next
		assertEquals("2/2", count(sw));
		swipe(sw, -300); // past the last one: stays
		assertEquals("2/2", count(sw));
		g.findViewById(R.id.right_image).performClick();
		assertEquals("慵懒卷发", next(g, ShareActivity.class).getStringExtra("message"));
		swipe(sw, 300); // back
		assertEquals("1/2", count(sw));
	}

	private static String count(CustomViewSwitcher sw) {
		// The counter is read from the switcher's current child, because a swipe swaps which child
		// is shown.
		return ((TextView) sw.getCurrentView().findViewById(R.id.fashionhair_countId)).getText().toString();
	}

	private static void swipe(CustomViewSwitcher sw, float dx) {
		View v = sw.getCurrentView();
		long t = SystemClock.uptimeMillis();
		// A swipe is just a DOWN at x = 400 and an UP 100 ms later at 400 + dx, with no MOVE
		// events between them. A dx of -300 lifts at x = 100, which is a move to the left.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
		// Gives the switcher 20 ms for its switch before the counter is read.
		idleFor(20);
	}

	@Test
	public void j114DetailShowsTheServersNewsPage() throws Exception {
		// Started with no extras, the detail screen still shows its title and loads a page from
		// the local server.
		FashionDetailActivity d = Robolectric.buildActivity(FashionDetailActivity.class).setup().get();
		assertEquals("时尚资讯", ((TextView) d.findViewById(R.id.title_name)).getText().toString());
		String url = shadowOf((WebView) d.findViewById(R.id.home_fashion_detail_webViewId)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		assertTrue(page(url).contains("染发色彩趋势"));
	}

	@Test
	public void j115MastersWordsTabOpensTheArticlePage() throws Exception {
		FashionInformationActivity a = Robolectric.buildActivity(FashionInformationActivity.class).setup().get();
		a.findViewById(R.id.groupbuy_fasion_tab4).performClick();
		// The fourth tab maps to pager index 3.
		assertEquals(3, ((ViewPager) a.findViewById(R.id.home_fragment_viewPagerId)).getCurrentItem());
		ListView list = (ListView) fragmentView(a, FashionMasterWordsFragment.class).findViewById(R.id.xlistview);
		waitUntil(() -> SearchTest.rows(list, R.id.item_fashion_activity_list_titleId).size() == 1);
		assertEquals("剪发先看脸型", SearchTest.rows(list, R.id.item_fashion_activity_list_contentId).get(0));
		// Position 1 opens the single master-words row, whose intent targets
		// FashionDetailForHtmlActivity rather than HtmlActivity.
		list.performItemClick(null, 1, 1);
		Intent i = next(a, FashionDetailForHtmlActivity.class);
		assertTrue(shownPage(i, FashionDetailForHtmlActivity.class).contains("先看脸型，再定长度。"));
	}
}
