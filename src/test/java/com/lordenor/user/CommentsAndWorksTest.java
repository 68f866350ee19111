// All comments (MoreCommentActivity) of a show with their replies, and a reply; its stylist
// reviews mode; a stylist's works grid (HairstylistHairShows) from the stylist's page.
package com.lordenor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.search.ui.HairstylistHairShows;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.user.ui.MoreCommentActivity;
import com.solraria.MyWaterfallView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Each test starts from the stub server's seed records (reset before every test), so expected
 * counts such as two comments or two works come from the seed plus whatever the test inserts
 * itself.
 */
public class CommentsAndWorksTest extends PeopleTest {

	/** The row of a list as it is on screen (laid out), found by a text it shows. */
	private static View shownRow(ListView list, String text) {
		// Measuring and laying out at 720 by 2000 pixels makes the ListView create its on-screen
		// child rows. rowViews asks the adapter for fresh views instead, and those would not show
		// a checked reply toggle or an updated reply count. Each call lays out again, so a
		// repeated call sees the row's latest state.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Reached when no laid-out child shows the text, which includes rows that fall below the
		// 2000-pixel height.
		throw new AssertionError(text + " not shown in " + rowTexts(list));
	}

	@Test
	public void showCommentsWithRepliesAndAReply() {
		login(CUSTOMER_PHONE, PASSWORD);
		StarShowDetailActivity show = Robolectric.buildActivity(StarShowDetailActivity.class,
				new Intent().putExtra("showid", 1)).setup().get();
		show.findViewById(R.id.start_show_detail_comment_more_bt).performClick();
		MoreCommentActivity a = start(next(show));
		assertEquals("更多评论", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
		ListView list = a.findViewById(R.id.xlistview);
		// Show 1 has two comments in the seed; the customer's comment is the second row.
		waitUntil(() -> rows(list).size() == 2);
		assertTrue(rowTexts(list).toString(), rowTexts(list).get(1).startsWith("小美|2015-05-10 12:00:00|好看！|回复1|"));
		((CompoundButton) shownRow(list, "好看！").findViewById(R.id.comment_item_reply_contentBtnid)).setChecked(true);
		waitUntil(() -> texts(shownRow(list, "好看！")).contains("谢谢喜欢"));
		assertTrue(texts(shownRow(list, "好看！")), texts(shownRow(list, "好看！")).contains("Tony老师| 回复 |小美|谢谢喜欢|"));

		shownRow(list, "求同款").findViewById(R.id.comment_item_reply_btnId).performClick();
		// Sending with an empty field is rejected with a toast shown at once, since the assertion
		// follows the click without driving the looper.
		a.findViewById(R.id.comment_sendBtnId).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.comment_editTextId)).setText("周末有货");
		a.findViewById(R.id.comment_sendBtnId).performClick();
		waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the send, the replied-to row's reply count reads 1.
		assertTrue(texts(shownRow(list, "求同款")), texts(shownRow(list, "求同款")).contains("回复1"));
		// The stored reply is checked against comment 2, which was replied to: its content, the
		// replying user and the user replied to.
		Row r = store().first("show_reply", x -> x.is("commentId", 2));
		assertEquals("周末有货|1|2", r.str("replyContent") + "|" + r.lng("replyUserId") + "|" + r.lng("toReplyUserId"));
	}

	@Test
	public void stylistReviewsModeOpensTheReviewer() {
		// Mode 1 with id 3 lists reviews of stylist 3 instead of a show's comments. In this list
		// the later date comes first.
		MoreCommentActivity a = Robolectric.buildActivity(MoreCommentActivity.class,
				new Intent().putExtra("id", 3).putExtra("mode", 1)).setup().get();
		ListView list = a.findViewById(R.id.xlistview);
		waitUntil(() -> rows(list).size() == 2);
		assertTrue(rowTexts(list).toString(), rowTexts(list).get(0).startsWith("阿强|2015-05-06|手艺不错，就是排队久|"));
		assertTrue(rowTexts(list).toString(), rowTexts(list).get(1).startsWith("小美|2015-05-03|剪得很用心，推荐！|"));
		list.performItemClick(rows(list).get(0), 1, 0);
		Intent i = next(a);
		assertEquals(MemberPageActivity.class.getName(), i.getComponent().getClassName());
		// Tapping the first review opens its reviewer's member page, user 2.
		assertEquals(2, i.getIntExtra("id", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the grid is drawn, with real bitmaps
	public void stylistsWorksGridOpensAShow() {
		// Adds an effective show for user 3, with no images and an empty compshowpic, so the
		// stylist page's works count reads (2).
		store().insert("star_show", Row.of("user_id", 3, "fxs", "3", "hairstyle", 2, "content", "新作品", "images", List.of(),
				"compshowpic", "", "is_effect", 1, "createtime", "2015-06-01 10:00:00"));
		mineTab(STYLIST_PHONE);
		HairStylistPageActivity page = start(clickMine(R.id.home_3_mine_nameId));
		waitUntil(() -> "(2)".equals(((TextView) page.findViewById(R.id.homepage_list_2_count)).getText().toString()));
		page.findViewById(R.id.homepage_list_2).performClick();
		HairstylistHairShows works = start(next(page));
		assertEquals("Tony老师", ((TextView) works.findViewById(R.id.title_name)).getText().toString());
		MyWaterfallView grid = works.findViewById(R.id.memberInfo_list);
		waitUntil(() -> grid.mListView.getAdapter().getCount() == 2);
		// The inserted show has the later createtime and comes first, so position 1 is seed show
		// 1, which the intent below carries.
		View second = grid.mListView.getAdapter().getView(1, null, grid.mListView);
		assertTrue(texts(second), texts(second).contains("发型师：Tony老师"));
		((View) second.getParent()).performClick();
		Intent i = next(works);
		assertEquals(StarShowDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, ((StarShow2) i.getSerializableExtra("data")).id);
		// back from the show (its pictures shown), the grid is drawn again
		ActivityController<StarShowDetailActivity> show = Robolectric.buildActivity(StarShowDetailActivity.class, i).setup();
		idleFor(1000);
		show.pause().stop().destroy();
		View screen = works.getWindow().getDecorView();
		// Drawing the works screen into a real bitmap after returning is the check itself: it must
		// complete without throwing.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
