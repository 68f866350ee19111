// Activities tab: the server's activities listed; an item with a web address opens
// HtmlActivity, one without opens its picture in ZoomImageActivity.
package com.lordenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityTabTest extends AppTest {

	/**
	 * The activities tab is the second bottom button. The test relies on its fragment being index
	 * 1 in the manager's list.
	 */
	private static View tab(HomeAcitivity home) {
		home.findViewById(R.id.home_rdbt2).performClick();
		return home.getSupportFragmentManager().getFragments().get(1).getView();
	}

	@Test
	public void activitiesAreListedAndOpenTheirPageOrPicture() {
		// The advert row is changed before the home screen starts, because the list reads it when
		// it loads.
		store().get("advert", 4).put("advert_status", 2);
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		XListView list = (XListView) tab(home).findViewById(R.id.xlistview);
		waitUntil(() -> list.getAdapter().getCount() == 4); // header + 2 rows + footer
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("火热进行", ((TextView) first.findViewById(R.id.item_home_2_des)).getText().toString());
		assertEquals("即将开始", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_home_2_des)).getText().toString());
		// Position 1 is the first data row after the header. Its advert has a web address, so it
		// opens HtmlActivity with that address.
		list.performItemClick(first, 1, 0);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(store().get("advert", 3).str("advert_address"), web.getStringExtra("url"));
		HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, web).setup().get();
		assertEquals("活动详情", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
		// The cast is guarded so that a view that is not a WebView gives shadowOf a null. The
		// loaded URL must equal the one in the intent.
		assertEquals(web.getStringExtra("url"), shadowOf(page.findViewById(R.id.html_webViewId) instanceof android.webkit.WebView
				? (android.webkit.WebView) page.findViewById(R.id.html_webViewId) : null).getLastLoadedUrl());
		// the second has no web address: its picture opens full screen
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		Intent zoom = shadowOf(home).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		// The picture screen receives an array holding just this advert's picture.
		assertArrayEquals(new String[] { store().get("advert", 4).str("showpic") }, zoom.getStringArrayExtra("data"));
		ZoomImageActivity pictures = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
		// The picture screen must stay open with the passed array rather than finish at once.
		assertEquals(false, pictures.isFinishing());
	}

	@Test
	public void noActivitiesShowTheEmptyView() {
		// Removing every activity advert leaves the server list empty.
		store().delete("advert", row -> row.is("place", "activity"));
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		View tab = tab(home);
		waitUntil(() -> tab.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
		// With no rows, the adapter still counts the header and the footer, giving 2.
		assertEquals(2, ((ListView) tab.findViewById(R.id.xlistview)).getAdapter().getCount());
	}
}
