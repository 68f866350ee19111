/*
 * Robolectric tests of CityListActivity, the city picker. They check the located city and the
 * server's hot cities, search by pinyin prefix and by hanzi, and the letter side bar. Each test
 * builds the activity with setup(), so it is created, started and resumed. A pick is checked
 * through the activity's shadow: it must finish with a result code and the city name in the "data"
 * extra.
 */
package com.lordenor.citylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.search.SearchTest;
import com.lordenor.testutil.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The city picker: located city, hot cities from the server, pinyin search, letters. */
public class CityListTest extends AppTest {

	private static List<String> cities(ListView list) {
		// Returns the text of each row's R.id.mainlist_item_tv02 view in the list, as
		// SearchTest.rows collects it.
		return SearchTest.rows(list, R.id.mainlist_item_tv02);
	}

	@Test
	public void j116LocatedAndHotCitiesPickReturnsTheCity() {
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mainlist);
		// row 0 becomes the stand-in location's city
		waitUntil(() -> "上海市".equals(cities(list).get(0)));
		// Row 1 of the main list holds the hot-city grid. The test waits until the grid's adapter
		// exists and holds three cities before it reads a cell.
		GridView hot = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.hotcity_gridView);
		waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3);
		TextView beijing = (TextView) hot.getAdapter().getView(1, null, hot).findViewById(R.id.mainlist_item_tv02);
		assertEquals("北京市", beijing.getText().toString());
		beijing.performClick();
		assertTrue(a.isFinishing());
		// A picked city must come back with result code 9.
		assertEquals(9, shadowOf(a).getResultCode());
		assertEquals("北京市", shadowOf(a).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void pinyinPrefixAndHanziSearchThenNoMatch() {
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mainlist);
		EditText search = (EditText) a.findViewById(R.id.citylist_searchEditText);
		search.setText("xiam");
		assertEquals(List.of("厦门", "厦门"), cities(list)); // the hot 厦门 row and the X group's
		search.setText("长");
		assertTrue(cities(list).containsAll(List.of("长春", "长沙", "长治")));
		// A text with no match empties the list and shows the empty view.
		search.setText("qqq");
		assertEquals(0, cities(list).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.citylist_emptyId).getVisibility());
		// a picked search row is returned too
		search.setText("chongq");
		// After "chongq", row 0 is expected to be the single match. Clicking its name view returns
		// that city, just as a hot-city pick does.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.mainlist_item_tv02).performClick();
		assertEquals("重庆", shadowOf(a).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void sideBarLetterJumpsToItsGroup() {
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mainlist);
		MySideBar bar = (MySideBar) a.findViewById(R.id.myview);
		// Exact specs fix the bar at 40 by 2300 px. A touch at y = 250 then falls in the 200 to
		// 300 px band.
		bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2300, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 40, 2300);
		long t = SystemClock.uptimeMillis();
		// 23 letters, 100 px each: "B" is the third
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 250, 0));
		TextView letter = (TextView) a.findViewById(R.id.citylist_selectLetterId);
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals("B", letter.getText().toString());
		// rows: located city, hot cities, 11 A cities, then 北京 heads B
		idleFor(50);
		// Expects B's first row at the top after the jump. Position 13 is the located row, plus
		// the hot row, plus 11 A rows (1 + 1 + 11).
		assertEquals(13, list.getFirstVisiblePosition());
		assertEquals("北京", ((TextView) list.getAdapter().getView(13, null, list).findViewById(R.id.mainlist_item_tv02)).getText().toString());
		// Lifting the finger hides the large letter overlay again.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 250, 0));
		assertEquals(View.GONE, letter.getVisibility());
	}
}
