// Test base of the people area (profiles, follows, favourites, wallet, messages, chat): opens the
// mine tab of the home screen as the launcher does and follows its entries, and reads what a list
// shows.
package com.lordenor.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.MyShared;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public abstract class PeopleTest extends AppTest {

	protected HomeAcitivity home;

	/** Logs in, opens the home screen (no update offered) and its mine tab with its counters. */
	protected HomeAcitivity mineTab(String phone) {
		login(phone, PASSWORD);
		store().delete("app_version", row -> true);
		MyShared.saveData("city_id", "310100");
		MyShared.saveData("city_name", "上海市");
		idleFor(0);
		home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		home.findViewById(R.id.home_rdbt3).performClick();
		// the counters arrive with myPersonPageInfo
		waitUntil(() -> !((TextView) home.findViewById(R.id.home_3_mine_jifenId)).getText().toString().equals("积分:0"));
		return home;
	}

	/** Clicks an entry of the mine tab and answers the activity it starts. */
	protected Intent clickMine(int viewId) {
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(viewId).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	/** Starts the activity an intent names, as the system does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent i) {
		try {
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity a has started. */
	protected static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	/** The data rows of a list (headers and footers left out), each as the view it shows. */
	protected static List<View> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<View> out = new ArrayList<View>();
		int first = list.getHeaderViewsCount();
		int end = a.getCount() - list.getFooterViewsCount();
		for (int i = first; i < end; i++) {
			out.add(a.getView(i, null, list));
		}
		return out;
	}

	/** All texts a view shows, joined by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('|');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** The texts of every data row of a list. */
	protected static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(list)) {
			out.add(texts(r));
		}
		return out;
	}
}
