// The "my" list screens: my styling videos, my favourites (videos and works tabs), my
// works with the publish entry (from the mine tab); likes received, my comments, my
// gifts, someone's videos (orphans, started by the host or the 秀吧 hub the host starts).
package com.lordenor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lordenor.chinahairshow.R;
import com.lordenor.mystarshow.ui.MyStarshowHomeActivity;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.ui.MyCommentActivity;
import com.lordenor.user.ui.MyGiftActivity;
import com.lordenor.user.ui.MyLikeActivity;
import com.lordenor.user.ui.TaVideoListActivity;
import com.lordenor.user.ui.min.FavoriteActivity;
import com.lordenor.user.ui.min.MyModelingActivity;
import com.lordenor.user.ui.min.MyStarShowActivity;
import com.lordenor.video.VideoDetailActivity;
import com.lordenor.view.VideoPbListView;
import com.solraria.MyWaterfallView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Row;

/**
 * Each test seeds extra rows into the stub store, opens one list screen, waits for its grid or
 * list to fill, then checks the texts shown and the intent a tap starts.
 */
public class MyListsScreensTest extends PeopleTest {

	/** The root view of page i of a pager screen. */
	private static View page(FragmentActivity a, int i) {
		// Fragment order in the manager is taken as page order, so index 0 is the first tab.
		return a.getSupportFragmentManager().getFragments().get(i).getView();
	}

	/** The texts of each cell of a grid (video or show cards). */
	private static List<String> cells(PLA_AbsListView grid) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = grid.getAdapter();
		// A fresh view is built for every adapter position instead of reading on-screen children,
		// so cells out of view count too; with no adapter yet the result is empty, which lets
		// waitUntil poll before data arrives.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			out.add(texts(ad.getView(i, null, grid)));
		}
		return out;
	}

	/** Taps cell i of a grid (the cell around the item's view). */
	private static void tapCell(PLA_AbsListView grid, int i) {
		((View) grid.getAdapter().getView(i, null, grid).getParent()).performClick();
	}

	private static PLA_AbsListView videos(View root) {
		// Returns the grid held in the VideoPbListView's mListView field, since that grid carries
		// the adapter cells() reads.
		return ((VideoPbListView) root.findViewById(R.id.video_list)).mListView;
	}

	private static PLA_AbsListView shows(View root) {
		// Same as videos(), for the grid inside a MyWaterfallView.
		return ((MyWaterfallView) root.findViewById(R.id.pblistview)).mListView;
	}

	/**
	 * Inserts a video by user by with an empty play address and picture, so its card shows only
	 * the description.
	 */
	private static void video(long by, String desc) {
		store().insert("video", Row.of("issueUserId", by, "video_desc", desc, "video_play_addr", "", "compshowpic", "",
				"sex", 2, "hairtype", 3, "cityid", "310100", "createtime", "2015-06-01 10:00:00"));
	}

	@Test
	public void myStylingVideosOpenOne() {
		// A second video for user 1 next to the one already stored, so the grid shows two.
		video(1, "短发挑染");
		mineTab(CUSTOMER_PHONE);
		MyModelingActivity a = start(clickMine(R.id.home_3_mine_fragment_tab1));
		assertEquals("我的造型", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
		PLA_AbsListView grid = videos(page(a, 0));
		waitUntil(() -> cells(grid).size() == 2);
		// The new video comes first, then the stored 我的新发型.
		assertEquals(List.of("短发挑染|", "我的新发型|"), cells(grid));
		tapCell(grid, 1);
		Intent i = next(a);
		assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
		// Cell 1, the stored video, carries videoId 3 as an int extra.
		assertEquals(3, i.getIntExtra("videoId", 0));
	}

	@Test
	public void favouritesVideosAndWorksTabs() {
		// One more favourite video and one more favourite show for user 1; with those already
		// stored, each tab is expected to hold two cards.
		store().insert("video_collect", Row.of("video_id", 1, "user_id", 1, "issueUserId", 3, "createtime", "2015-06-01 10:00:00"));
		store().insert("show_collect", Row.of("show_id", 1, "user_id", 1, "touserid", 3, "createtime", "2015-06-01 10:00:00"));
		mineTab(CUSTOMER_PHONE);
		FavoriteActivity a = start(clickMine(R.id.mine_customer_collect));
		PLA_AbsListView vids = videos(page(a, 0));
		PLA_AbsListView works = shows(page(a, 1));
		// Both pages fill without any tab being chosen, so the test waits for both grids before
		// checking either.
		waitUntil(() -> cells(vids).size() == 2 && cells(works).size() == 2);
		assertEquals(List.of("夏日短发造型|", "长发卷发教程|"), cells(vids));
		assertTrue(cells(works).toString(), cells(works).get(0).contains("发型师：Tony老师"));
		assertTrue(cells(works).toString(), cells(works).get(1).contains("发型师：Kevin"));
		// Switches to the works tab before tapping, as a user would; cell 1 there is expected to
		// open show 3.
		a.findViewById(R.id.base_viewpager_title2_layout).performClick();
		tapCell(works, 1);
		Intent i = next(a);
		assertEquals(StarShowDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, ((StarShow2) i.getSerializableExtra("data")).id);
	}

	@Test
	public void myWorksAndThePublishEntry() {
		// A stylist's show with an empty image list, so the grid must still build a card for it.
		store().insert("star_show", Row.of("user_id", 3, "fxs", "3", "hairstyle", 2, "content", "新作品", "images", List.of(),
				"compshowpic", "", "is_effect", 1, "createtime", "2015-06-01 10:00:00"));
		mineTab(STYLIST_PHONE);
		MyStarShowActivity a = start(clickMine(R.id.mine_hairstylist_product));
		PLA_AbsListView grid = shows(page(a, 0));
		waitUntil(() -> cells(grid).size() == 2);
		assertTrue(cells(grid).toString(), cells(grid).get(0).contains("发型师：Tony老师"));
		tapCell(grid, 1);
		// The second cell is expected to hold show 1, passed whole as the serializable data extra.
		assertEquals(1, ((StarShow2) next(a).getSerializableExtra("data")).id);
		// The publish screen is started for a result, so it is read from the for-result queue.
		a.findViewById(R.id.right_image).performClick();
		assertEquals(ReleaseStarshowActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void likesReceivedOnVideosAndShows() {
		// One like on video 1 from user 1 and one vote on show 1 from user 2, both aimed at the
		// stylist, user 3.
		store().insert("video_praise", Row.of("video_id", 1, "user_id", 1, "issueUserId", 3, "createtime", "2015-06-01 10:00:00"));
		store().insert("show_vote", Row.of("show_id", 1, "user_id", 2, "touserid", 3, "createtime", "2015-06-01 10:00:00"));
		login(STYLIST_PHONE, PASSWORD);
		MyLikeActivity a = Robolectric.buildActivity(MyLikeActivity.class, new Intent()).setup().get();
		ListView vids = page(a, 0).findViewById(R.id.xlistview);
		ListView votes = page(a, 1).findViewById(R.id.xlistview);
		waitUntil(() -> rows(vids).size() == 2 && rows(votes).size() == 2);
		assertTrue(rowTexts(vids).toString(), rowTexts(vids).get(0).startsWith("小美|喜欢了我的视频造型秀|夏日短发造型|"));
		assertTrue(rowTexts(vids).toString(), rowTexts(vids).get(1).startsWith("阿强|"));
		assertTrue(rowTexts(votes).toString(), rowTexts(votes).get(0).startsWith("阿强|喜欢了我的发型秀|"));
		// Position 2 is the second data row of the votes list; its intent carries the show id as
		// the int extra showid.
		votes.performItemClick(rows(votes).get(1), 2, 0);
		assertEquals(1, next(a).getIntExtra("showid", 0));
		// the system recreates the screen: the first page still lists the likes on videos
		MyLikeActivity b = Robolectric.buildActivity(MyLikeActivity.class, new Intent()).setup().recreate().get();
		// A recreated screen must load its first page again from the server, hence the fresh wait.
		ListView again = page(b, 0).findViewById(R.id.xlistview);
		waitUntil(() -> rows(again).size() == 2);
		assertTrue(rowTexts(again).toString(), rowTexts(again).get(0).startsWith("小美|喜欢了我的视频造型秀|"));
	}

	@Test
	public void myCommentsAndMyGiftsFromTheShowHub() {
		// A gift and a comment by the stylist, user 3, to user 4 on show 3, so each list holds a
		// row where the stylist is the sender.
		store().insert("gift", Row.of("userid", 3, "touserid", 4, "contentType", 1, "busine_id", 3, "score_souce", 3,
				"score_num", 10, "createtime", "2015-06-01 10:00:00"));
		store().insert("show_comment", Row.of("show_id", 3, "user_id", 3, "touserid", 4, "content", "油头帅", "createtime",
				"2015-06-02 10:00:00"));
		login(STYLIST_PHONE, PASSWORD);
		MyStarshowHomeActivity hub = Robolectric.buildActivity(MyStarshowHomeActivity.class, new Intent()).setup().get();
		// The hub's second entry opens my comments; next(hub) takes the intent and start builds
		// the screen from it.
		hub.findViewById(R.id.mystarshow_home2).performClick();
		MyCommentActivity comments = start(next(hub));
		ListView list = page(comments, 0).findViewById(R.id.xlistview);
		// Four rows are expected; a row beginning with 我 is the stylist's own comment, and 我的
		// marks a comment on the stylist's work.
		waitUntil(() -> rows(list).size() == 4);
		String shown = rowTexts(list).toString();
		assertTrue(shown, rowTexts(list).get(0).startsWith("我|发型秀|Kevin的|油头帅|"));
		assertTrue(shown, rowTexts(list).get(1).startsWith("阿强|发型秀|我的|求同款|"));
		assertTrue(shown, rowTexts(list).get(3).startsWith("小美|视频造型秀|我的|好看！|"));
		// Position 1 is the first data row, the comment on show 3, so the detail intent carries
		// showid 3.
		list.performItemClick(rows(list).get(0), 1, 0);
		assertEquals(3, next(comments).getIntExtra("showid", 0));
		// the system recreates the screen, its page fragment with it
		Robolectric.buildActivity(MyCommentActivity.class).setup().recreate();

		// The hub stays alive after the comment screen, so its first entry can still open my
		// gifts.
		hub.findViewById(R.id.mystarshow_home1).performClick();
		MyGiftActivity gifts = start(next(hub));
		ListView glist = page(gifts, 0).findViewById(R.id.xlistview);
		waitUntil(() -> rows(glist).size() == 2);
		// Gift rows read giver, 送给, receiver, then the amount; 我 stands for the logged-in stylist.
		assertTrue(rowTexts(glist).toString(), rowTexts(glist).get(0).startsWith("我|送给|Kevin|一颗|"));
		assertTrue(rowTexts(glist).toString(), rowTexts(glist).get(1).startsWith("小美|送给|我|一束|"));
	}

	@Test
	public void someonesVideosOpenOne() {
		video(3, "渐变寸头");
		// The id extra is a String here, and the title is built from the name extra.
		TaVideoListActivity a = Robolectric.buildActivity(TaVideoListActivity.class,
				new Intent().putExtra("id", "3").putExtra("name", "Tony老师")).setup().get();
		assertEquals("Tony老师的造型", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
		PLA_AbsListView grid = videos(page(a, 0));
		waitUntil(() -> cells(grid).size() == 2);
		// The newly inserted video comes first; tapping cell 0 opens it as videoId 4.
		assertEquals(List.of("渐变寸头|", "夏日短发造型|"), cells(grid));
		tapCell(grid, 0);
		assertEquals(4, next(a).getIntExtra("videoId", 0));
	}
}
