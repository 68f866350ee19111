// Star shows (秀吧): the list with its sort and sex menu, the filter screen, a show's
// detail (images, comments and replies, vote once, collect, follow, comment, share, delete),
// gifts, publishing a show, the stylist/customer and package pickers, the ranking, the old
// comment screens, the "my 秀吧" hub and my votes.
package com.lordenor.starshow;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.text;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lordenor.Album.AlbumActivity;
import com.lordenor.activity.fragment.MyToMyVoteFragment;
import com.lordenor.activity.fragment.MyVoteFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.home.StarShowListActivity;
import com.lordenor.mystarshow.ui.MyStarshowHomeActivity;
import com.lordenor.mystarshow.ui.MyVoteActivity;
import com.lordenor.starshow.ui.CommentActivity;
import com.lordenor.starshow.ui.CommentMoreActivity;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.starshow.ui.SearchStarshowActivity;
import com.lordenor.starshow.ui.SelectFxsActivity;
import com.lordenor.starshow.ui.SelectPackageActivity;
import com.lordenor.starshow.ui.SendGifActivity;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.starshow.ui.StarShowNoticeActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MyCommentActivity;
import com.lordenor.user.ui.MyGiftActivity;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.user.ui.min.MyStarShowActivity;
import com.lordenor.utils.ContentUtils;
import com.umeng.share.ShareActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Each test builds its screens from the Intents that its callers started, routes their results
 * back by hand, and checks views, toasts and the server's store.
 */
public class StarShowTest extends AppTest {

	// ---------------------------------------------------------------- helpers

	/** The stylist line ("发型师：...") of each show card of a waterfall/pb list, from row `from`. */
	static List<String> cards(PLA_AbsListView grid, int from) {
		// Builds each row fresh from the adapter with no convertView, so it reads what the adapter
		// binds now rather than what is on screen. Passing 1 as from skips row 0, which in the
		// show list is the ranking's place. A null adapter gives an empty list.
		List<String> out = new ArrayList<String>();
		ListAdapter ad = grid.getAdapter();
		for (int i = from; ad != null && i < ad.getCount(); i++) {
			View row = ad.getView(i, null, grid);
			out.add(((TextView) row.findViewById(R.id.infos_list_fxsNameId)).getText().toString());
		}
		return out;
	}

	/**
	 * The waterfall widget wraps a PLA list, and mListView is that inner list: it holds the
	 * adapter and takes item clicks.
	 */
	static PLA_AbsListView showGrid(Activity a) {
		return ((com.solraria.MyWaterfallView) a.findViewById(R.id.start_show_list)).mListView;
	}

	/**
	 * Takes the next startActivityForResult record and checks both the target class and the
	 * request code. The returned Intent is used to build the callee and, later, to send its result
	 * back.
	 */
	static Intent nextForResult(Activity a, Class<?> c, int requestCode) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("nothing started, expected " + c.getSimpleName(), r);
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	/**
	 * Hands the callee's result code and data to the caller's onActivityResult, matched by the
	 * request Intent. The callee must already have set its result.
	 */
	static void returnResult(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Moves the main looper's clock forward by ms and runs whatever posted work falls due in that
	 * time.
	 */
	static void runDelayed(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Each constant is a card's stylist line exactly as cards() reads it.
	 */
	static final String TONY = "发型师：Tony老师";
	static final String KEVIN = "发型师：Kevin";
	static final String XIAOMEI = "发型师：小美";

	/** Taps 筛选, then the menu's item id as a user can: once a frame has shown it. */
	static void filter(Activity a, int id) {
		// 100 ms of looper time lets the menu open far enough that isShown is true for the item;
		// while the item or one of its parents is still hidden, the assert fails.
		a.findViewById(R.id.composer_button_main).performClick();
		runDelayed(100);
		assertTrue("filter item not shown", a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	private StarShowListActivity openList() {
		// Waits for three cards after row 0; every test that opens the list relies on the store's
		// three shows.
		StarShowListActivity a = Robolectric.buildActivity(StarShowListActivity.class).setup().get();
		waitUntil(() -> cards(showGrid(a), 1).size() == 3);
		return a;
	}

	private StarShowDetailActivity openDetail(int showId) {
		// Opens the detail by showid alone. The comment-count title appearing marks the detail
		// load as done.
		StarShowDetailActivity d = Robolectric.buildActivity(StarShowDetailActivity.class,
				new Intent().putExtra("showid", showId)).setup().get();
		waitUntil(() -> text(d, R.id.start_show_detail_pinlun).startsWith("评论("));
		return d;
	}

	// ---------------------------------------------------------------- list

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn frames run the filter menu's animations
	public void listShowsNewestFirstSortsBySexAndHeatAndOpensShowAndRanking() {
		StarShowListActivity a = openList();
		PLA_AbsListView grid = showGrid(a);
		assertEquals("秀吧", text(a, R.id.title_name));
		// The three stored shows, in the order the list opens with.
		assertEquals(List.of(XIAOMEI, TONY, KEVIN), cards(grid, 1));
		// Row 1 is the first show, so this reads 小美's card, rebuilt by the adapter.
		assertEquals("风格：可爱", ((TextView) grid.getAdapter().getView(1, null, grid)
				.findViewById(R.id.infos_list_hairStyleId)).getText().toString());

		// nothing more to load: the list says so
		a.onLoadMore();
		assertEquals("没有更多了", toast());

		// filter menu: 男, then 最热 (sex applies to the sex sort only)
		filter(a, R.id.composer_button_4);
		// 300 ms of looper time lets the menu close before the reloaded list is awaited. 男 leaves
		// only Kevin's show; 最热 then reorders all three.
		runDelayed(300);
		waitUntil(() -> cards(grid, 1).equals(List.of(KEVIN)));
		filter(a, R.id.composer_button_2);
		runDelayed(300);
		waitUntil(() -> cards(grid, 1).equals(List.of(TONY, KEVIN, XIAOMEI)));

		// Row 1 is now Tony's show. The detail starts for result with request code 1 and carries
		// the show as a StarShow2 under data.
		grid.performItemClick(null, 1, 0);
		Intent detail = nextForResult(a, StarShowDetailActivity.class, 1);
		assertEquals("清爽日系短发", ((com.lordenor.starshow.entity.StarShow2) detail.getSerializableExtra("data")).content);
		// row 0 is the ranking's place
		grid.performItemClick(null, 0, 0);
		// Row 0 starts the ranking screen instead of a detail.
		next(a, StarShowNoticeActivity.class);
	}

	// ---------------------------------------------------------------- filter screen

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void filterScreenChoicesAreAppliedToTheList() {
		StarShowListActivity a = openList();
		PLA_AbsListView grid = showGrid(a);
		// The menu's all item opens the filter screen for result with request code STAR_SHOW.
		filter(a, R.id.composer_button_all);
		Intent req = nextForResult(a, SearchStarshowActivity.class, ContentUtils.STAR_SHOW);
		// Built from the request Intent, so the screen gets the same extras the list sent.
		SearchStarshowActivity s = Robolectric.buildActivity(SearchStarshowActivity.class, req).setup().get();
		s.findViewById(R.id.release_starshow_hair_property_ck1).performClick(); // 短发
		s.findViewById(R.id.release_starshow_man).performClick();
		s.findViewById(R.id.search_starshow_ok).performClick();
		// The ok button sets the result and finishes at once, before the result is handed back.
		assertTrue(s.isFinishing());
		returnResult(a, req, s);
		// 短发 plus 男 leaves only Kevin's show once the result reaches the list.
		waitUntil(() -> cards(grid, 1).equals(List.of(KEVIN)));

		// 四级: no show has that many votes, the list shows its empty view
		SearchStarshowActivity s2 = Robolectric.buildActivity(SearchStarshowActivity.class, req).setup().get();
		s2.findViewById(R.id.search_starshowlevel_ck4).performClick();
		s2.findViewById(R.id.search_starshow_ok).performClick();
		returnResult(a, req, s2);
		waitUntil(() -> cards(grid, 1).isEmpty());
	}

	// ---------------------------------------------------------------- detail

	@Test
	public void detailShowsCommentsAndRepliesAndTakesVoteOnceCollectFollowCommentShare() {
		login("13800000002", PASSWORD);
		// Read before any action, so the comment's one point can be checked as a difference.
		long score = store().get("user", 2).lng("score");
		StarShowDetailActivity d = openDetail(1);
		assertEquals("1", text(d, R.id.start_show_detail_piaoshu));
		assertEquals("评论(2)", text(d, R.id.start_show_detail_pinlun));
		assertEquals("Tony老师", text(d, R.id.start_show_detail_name));
		assertEquals("清爽日系短发", text(d, R.id.start_show_detail_descriptionId));
		// User 2 already follows the author, user 3, which is why the unfollow step below can
		// remove that follow row.
		assertEquals("已关注", text(d, R.id.start_show_detail_yuyue_btn));
		ViewGroup comments = d.findViewById(R.id.start_show_detail_comment_layout);
		// The comments are listed newest first, so 求同款 comes before 好看！; on failure, the assert
		// message prints all the texts.
		assertTrue(texts(comments), texts(comments).matches(".*求同款.*好看！.*"));

		// the replies of the older comment
		((CheckBox) comments.getChildAt(1).findViewById(R.id.comment_item_reply_contentBtnid)).setChecked(true);
		waitUntil(() -> texts(comments).contains("谢谢喜欢"));
		// The pattern expects the reply's author, 回复, the replied-to name and the content, in that
		// order.
		assertTrue(texts(comments), texts(comments).matches(".*Tony老师\\| 回复 \\|小美:\\|谢谢喜欢.*"));

		// vote once; a second vote is refused
		d.findViewById(R.id.hudong_1).performClick();
		// The vote button is disabled once the server has accepted the vote; the shown count goes
		// from 1 to 2.
		waitUntil(() -> !d.findViewById(R.id.hudong_1).isEnabled());
		assertEquals("2", text(d, R.id.start_show_detail_piaoshu));
		d.findViewById(R.id.hudong_1).performClick();
		// Clicking again only brings the already-liked toast, and the stored piao_count stays at
		// 2.
		waitUntil(() -> "亲,你已喜欢了".equals(toast()));
		assertEquals(2, store().get("star_show", 1).lng("piao_count"));

		// collect
		View collect = d.findViewById(R.id.right_image);
		collect.performClick();
		waitUntil(collect::isSelected);
		// Collecting adds a show_collect row for show 1 and user 2.
		assertNotNull(store().first("show_collect", r -> r.is("show_id", 1) && r.is("user_id", 2)));

		// unfollow and follow the author
		d.findViewById(R.id.start_show_detail_yuyue_viewId).performClick();
		waitUntil(() -> text(d, R.id.start_show_detail_yuyue_btn).equals("加关注"));
		// Unfollowing deletes the follow row from user 2 to user 3.
		assertNull(store().first("follow", r -> r.is("user_id", 2) && r.is("to_user_id", 3)));
		d.findViewById(R.id.start_show_detail_yuyue_viewId).performClick();
		waitUntil(() -> text(d, R.id.start_show_detail_yuyue_btn).equals("已关注"));

		// comment (one point), then delete one's own comment
		d.findViewById(R.id.hudong_3).performClick();
		d.findViewById(R.id.comment_sendBtnId).performClick();
		// An empty comment is refused on the spot with a toast, before any call, so no wait is
		// needed.
		assertEquals("内容不能为空", toast());
		((EditText) d.findViewById(R.id.comment_editTextId)).setText("发色真好");
		d.findViewById(R.id.comment_sendBtnId).performClick();
		waitUntil(() -> texts(comments).contains("发色真好"));
		assertEquals("评论(3)", text(d, R.id.start_show_detail_pinlun));
		// The comment earns one point on the commenter's stored score.
		assertEquals(score + 1, store().get("user", 2).lng("score"));
		// The new comment is child 0, the newest, and as the viewer's own it shows its delete
		// button.
		View mine = comments.getChildAt(0).findViewById(R.id.comment_item_dele_btnId);
		assertEquals(View.VISIBLE, mine.getVisibility());
		mine.performClick();
		waitUntil(() -> !texts(comments).contains("发色真好"));
		// After the delete, the show's dp_count is back to the stored 2.
		assertEquals(2, store().get("star_show", 1).lng("dp_count"));

		// share, and the author's page (where the chat starts)
		d.findViewById(R.id.hudong_2).performClick();
		// The share message names the author and the show's text.
		assertTrue(next(d, ShareActivity.class).getStringExtra("message").contains("@Tony老师 的新发型 清爽日系短发"));
		d.findViewById(R.id.start_show_detail_ico).performClick();
		// Tapping the author's avatar opens the stylist page for user 3.
		assertEquals(3, next(d, HairStylistPageActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void authorDeletesTheShowAndTheListReloads() {
		// Logged in as user 3, the author of show 1.
		login(STYLIST_PHONE, PASSWORD);
		StarShowListActivity a = openList();
		PLA_AbsListView grid = showGrid(a);
		// Row 2 is Tony's show: row 0 is the ranking and row 1 is 小美's.
		grid.performItemClick(null, 2, 0); // Tony's show
		Intent req = nextForResult(a, StarShowDetailActivity.class, 1);
		StarShowDetailActivity d = Robolectric.buildActivity(StarShowDetailActivity.class, req).setup().get();
		waitUntil(() -> text(d, R.id.start_show_detail_pinlun).equals("评论(2)"));
		// For the author, this button asks whether to delete the show; for user 2 above, it
		// collected.
		d.findViewById(R.id.right_image).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(d::isFinishing);
		assertEquals("删除成功", toast());
		assertNull(store().get("star_show", 1));
		// Deleting the show also removes its comments from the store.
		assertEquals(0, store().count("show_comment", r -> r.is("show_id", 1)));
		returnResult(a, req, d);
		// Once the result is back, the list reloads without Tony's show.
		waitUntil(() -> cards(grid, 1).equals(List.of(XIAOMEI, KEVIN)));
	}

	// ---------------------------------------------------------------- gifts

	@Test
	public void roseCostsTenPointsGoesToTheStylistAndTooLittleScoreOffersRecharge() {
		login(CUSTOMER_PHONE, PASSWORD);
		long mine = store().get("user", 1).lng("score");
		long tony = store().get("user", 3).lng("score");
		StarShowDetailActivity d = openDetail(1);
		assertEquals("1", text(d, R.id.start_show_detail_rose));
		d.findViewById(R.id.hudong_4).performClick();
		// The gift screen is started for result with request code 10.
		Intent req = nextForResult(d, SendGifActivity.class, 10);
		SendGifActivity g = Robolectric.buildActivity(SendGifActivity.class, req).setup().get();
		// The balance shown is the sender's stored score.
		waitUntil(() -> text(g, R.id.start_show_send_gif_balanceId).equals(String.valueOf(mine)));
		AdapterView<?> gifts = g.findViewById(R.id.start_show_send_gif_gridViewId);
		// Row 0 is the rose, and one click sends it.
		gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0); // 玫瑰
		waitUntil(g::isFinishing);
		// The screen finishes with result code 2; once that is handed back, the detail shows 2
		// roses.
		assertEquals(2, shadowOf(g).getResultCode());
		// Ten points move from user 1 to user 3: if they held 100 and 50, they now hold 90 and 60.
		assertEquals(mine - 10, store().get("user", 1).lng("score"));
		assertEquals(tony + 10, store().get("user", 3).lng("score"));
		assertEquals(2, store().get("star_show", 1).lng("rose_count"));
		returnResult(d, req, g);
		assertEquals("2", text(d, R.id.start_show_detail_rose));

		// too little score: nothing is sent, the recharge screen is offered
		store().get("user", 1).put("score", 5);
		SendGifActivity g2 = Robolectric.buildActivity(SendGifActivity.class, req).setup().get();
		waitUntil(() -> text(g2, R.id.start_show_send_gif_balanceId).equals("5"));
		AdapterView<?> gifts2 = g2.findViewById(R.id.start_show_send_gif_gridViewId);
		gifts2.performItemClick(gifts2.getAdapter().getView(1, null, gifts2), 1, 1); // 炸弹
		assertEquals("积分不足,请先充值", toast());
		// The refusal keeps the screen open, so the user can reach recharge from it.
		assertFalse(g2.isFinishing());
		g2.findViewById(R.id.start_show_send_gif_rechargeBtn).performClick();
		next(g2, RechargeActivity.class);
		// No bomb was recorded on the show.
		assertEquals(0, store().get("star_show", 1).lng("bomb_count"));
	}

	// ---------------------------------------------------------------- publish

	@Test
	public void stylistPublishesAShowWithAnAlbumPhotoAndItHeadsTheList() throws Exception {
		login(STYLIST_PHONE, PASSWORD);
		StarShowListActivity a = openList();
		a.findViewById(R.id.right_image).performClick();
		// The list's right button opens the release screen for result with request code
		// RELEASE_STAR_SHOW.
		Intent req = nextForResult(a, ReleaseStarshowActivity.class, ContentUtils.RELEASE_STAR_SHOW);
		ReleaseStarshowActivity rel = Robolectric.buildActivity(ReleaseStarshowActivity.class, req).setup().get();
		idleFor(50); // the location stand-in's fix arrives

		// a picture on the device, picked through the album
		PickedImages.install();
		// A 120 by 90 PNG; its width is checked below as compImageWidth.
		PickedImages.add(PickedImages.png("show.png", 120, 90));
		rel.findViewById(R.id.getImage1).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		// getImage1 opens a chooser dialog, and its first item starts the album for result with
		// request code 1.
		choose.findViewById(R.id.dialog_tips_message1).performClick();
		Intent albumReq = nextForResult(rel, AlbumActivity.class, 1);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumReq).setup().get();
		AdapterView<?> pics = album.findViewById(R.id.album_gridId);
		// The album lists the single image that was added.
		waitUntil(() -> pics.getAdapter().getCount() == 1);
		pics.performItemClick(pics.getAdapter().getView(0, null, pics), 0, 0);
		album.findViewById(R.id.album_doneId).performClick();
		returnResult(rel, albumReq, album);

		// no sex chosen: the screen asks first
		rel.findViewById(R.id.release_starshow_releaseBtnId).performClick();
		// Releasing before a sex is chosen shows an alert instead of posting.
		assertEquals("亲~您上传的是男神还是女神~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		rel.findViewById(R.id.release_starshow_sex_rd1).performClick(); // 女
		((EditText) rel.findViewById(R.id.release_starshow_contentId)).setText("新作品");
		rel.findViewById(R.id.release_starshow_releaseBtnId).performClick();
		// Waits until the fourth row exists and the screen is finishing.
		waitUntil(() -> store().table("star_show").size() == 4 && rel.isFinishing());
		Row show = store().table("star_show").get(3);
		assertEquals("新作品", show.str("content"));
		assertEquals(3, show.lng("user_id"));
		// No stylist was picked, so fxs holds the author's own id as a string.
		assertEquals("3", show.str("fxs"));
		assertEquals(2, show.lng("sex"));
		assertEquals(120, show.lng("compImageWidth"));
		// The longitude comes from the location fix received after setup.
		assertEquals("121.4737", show.str("location_lng"));
		assertEquals(1, show.list("images").size());

		// Handing the result back makes the list reload; the new show heads it with Tony's card.
		returnResult(a, req, rel);
		PLA_AbsListView grid = showGrid(a);
		waitUntil(() -> cards(grid, 1).size() == 4);
		assertEquals(TONY, cards(grid, 1).get(0));
		// The first show row now carries the new show's id.
		assertEquals(show.id(), ((com.lordenor.starshow.entity.StarShow2) nextDetailData(a, grid)).id);
	}

	/**
	 * Clicks row 1 of the list and returns the show passed to the detail under data.
	 */
	private Object nextDetailData(Activity a, PLA_AbsListView grid) {
		grid.performItemClick(null, 1, 0);
		return nextForResult(a, StarShowDetailActivity.class, 1).getSerializableExtra("data");
	}

	// ---------------------------------------------------------------- pickers

	@Test
	public void pickersReturnTheCustomerAndThePackageToTheReleaseScreen() {
		// A package belonging to another stylist, hairstyle_id 4; the count of 2 below relies on
		// the picker leaving it out.
		store().insert("stylist_package", Row.of("hairstyle_id", 4, "package_name", "别人的套餐"));
		login(STYLIST_PHONE, PASSWORD);
		ReleaseStarshowActivity rel = Robolectric.buildActivity(ReleaseStarshowActivity.class).setup().get();

		rel.findViewById(R.id.release_starshow_fxhost_nicknameView).performClick();
		// The people picker starts with request code 110 and finishes with result code 111.
		Intent req = nextForResult(rel, SelectFxsActivity.class, 110);
		SelectFxsActivity fxs = Robolectric.buildActivity(SelectFxsActivity.class, req).setup().get();
		AdapterView<?> people = fxs.findViewById(R.id.xlistview);
		waitUntil(() -> people.getAdapter().getCount() == 2 + 2); // the seed's friends 小美 and 阿强, header and footer rows
		// Row 1 is the first person after the header row.
		View first = people.getAdapter().getView(1, null, people);
		assertEquals("小美", ((TextView) first.findViewById(R.id.chat_list_item_name)).getText().toString());
		people.performItemClick(first, 1, 0);
		assertEquals(111, shadowOf(fxs).getResultCode());
		returnResult(rel, req, fxs);
		assertEquals("小美", text(rel, R.id.release_starshow_fxhost_nickname));

		rel.findViewById(R.id.release_starshow_packageView).performClick();
		// The package picker starts with request code 101.
		Intent req2 = nextForResult(rel, SelectPackageActivity.class, 101);
		SelectPackageActivity pack = Robolectric.buildActivity(SelectPackageActivity.class, req2).setup().get();
		AdapterView<?> packs = pack.findViewById(R.id.select_package_listViewId);
		waitUntil(() -> packs.getAdapter().getCount() == 2); // the seed's two packages of this stylist
		View row = packs.getAdapter().getView(0, null, packs);
		// The price is shown with ￥ and one decimal place: 88 becomes ￥88.0.
		assertEquals("￥88.0", ((TextView) row.findViewById(R.id.select_package_list_item_priceId)).getText().toString());
		packs.performItemClick(row, 0, 0);
		returnResult(rel, req2, pack);
		// The chosen package's name appears on the release screen.
		assertEquals("精剪套餐", text(rel, R.id.release_starshow_pageageInfoId));
	}

	@Test
	public void customerPicksAmongTheStylistsTheyFollowOrNoneShowsTheGuide() {
		login(CUSTOMER_PHONE, PASSWORD);
		SelectFxsActivity fxs = Robolectric.buildActivity(SelectFxsActivity.class).setup().get();
		AdapterView<?> people = fxs.findViewById(R.id.xlistview);
		// One followed stylist, plus the header and footer rows.
		waitUntil(() -> people.getAdapter().getCount() == 1 + 2);
		View row = people.getAdapter().getView(1, null, people);
		assertEquals("Tony老师", ((TextView) row.findViewById(R.id.chat_list_item_name)).getText().toString());
		assertEquals(View.GONE, fxs.findViewById(R.id.select_fxs_guideViewId).getVisibility());

		// With user 1's follows and service orders both removed, the picker has nobody to list and
		// shows its guide.
		store().delete("follow", r -> r.is("user_id", 1));
		store().delete("service_order", r -> r.is("customer_id", 1));
		SelectFxsActivity none = Robolectric.buildActivity(SelectFxsActivity.class).setup().get();
		waitUntil(() -> none.findViewById(R.id.select_fxs_guideViewId).getVisibility() == View.VISIBLE);
	}

	// ---------------------------------------------------------------- ranking

	@Test
	public void rankingListsStylistsByCharmAndSendersByGifts() {
		// Two 10-point gifts from user 2 to user 4, five minutes apart; the totals in the comments
		// below include them.
		store().insert("gift", Row.of("userid", 2, "touserid", 4, "contentType", 1, "busine_id", 3, "score_souce", 2,
				"score_num", 10, "createtime", "2015-05-11 10:00:00"));
		store().insert("gift", Row.of("userid", 2, "touserid", 4, "contentType", 1, "busine_id", 3, "score_souce", 2,
				"score_num", 10, "createtime", "2015-05-11 10:05:00"));
		StarShowNoticeActivity a = Robolectric.buildActivity(StarShowNoticeActivity.class).setup().get();
		List<Fragment> pages = a.getSupportFragmentManager().getFragments();
		// Two pages: the charm ranking first, then the ranking of gift senders.
		assertEquals(2, pages.size());
		View charm = pages.get(0).getView();
		View rich = pages.get(1).getView();
		// Kevin: 1 vote + 2 roses = 21, Tony: 1 vote + 1 rose = 11
		waitUntil(() -> texts(charm.findViewById(R.id.starshow_notice_item2)).contains("Tony老师"));
		assertTrue(texts(charm.findViewById(R.id.starshow_notice_item1)).contains("Kevin"));
		// The top charm row also shows the stylist's salon.
		assertTrue(texts(charm.findViewById(R.id.starshow_notice_item1)), texts(charm.findViewById(R.id.starshow_notice_item1)).contains("悦发沙龙（浦东店）"));
		// 阿强 sent 20 points, 小美 10
		waitUntil(() -> texts(rich.findViewById(R.id.starshow_notice_item1)).contains("阿强"));
		assertTrue(texts(rich.findViewById(R.id.starshow_notice_item2)).contains("小美"));

		a.findViewById(R.id.home_fragment_tab3Id).performClick();
		charm.findViewById(R.id.starshow_notice_item1).performClick();
		// The top charm row opens the stylist page for user 4, Kevin in the ranking above.
		Intent page = next(a, HairStylistPageActivity.class);
		assertEquals(4, page.getIntExtra("id", 0));
	}

	// ---------------------------------------------------------------- old comment screens

	@Test
	public void commentMoreListsCommentsShowsRepliesAndTakesAReply() {
		login("13800000002", PASSWORD);
		// Opens the comments of show 1 with mode 0.
		CommentMoreActivity c = Robolectric.buildActivity(CommentMoreActivity.class,
				new Intent().putExtra("id", 1).putExtra("mode", 0)).setup().get();
		assertEquals("更多评论", text(c, R.id.title_name));
		AdapterView<?> list = c.findViewById(R.id.xlistview);
		// Two comments, plus the header and footer rows.
		waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
		// Row 2 is the older comment, 好看！, which shows its reply count.
		View older = list.getAdapter().getView(2, null, list);
		assertTrue(texts(older), texts(older).contains("好看！"));
		assertTrue(texts(older), texts(older).contains("回复1"));

		((CheckBox) older.findViewById(R.id.comment_item_reply_contentBtnid)).setChecked(true);
		AdapterView<?> replies = older.findViewById(R.id.comment_item_reply_listViewId);
		// While waiting, the outer getView rebinds the same row with older as its convertView; the
		// wait ends when the inner list's adapter holds the one reply.
		waitUntil(() -> list.getAdapter().getView(2, older, list) != null && replies.getAdapter() != null
				&& replies.getAdapter().getCount() == 1);
		assertTrue(texts(replies.getAdapter().getView(0, null, replies)).contains("谢谢喜欢"));

		// The reply button targets the older comment; the reply is stored against comment 1, sent
		// to user 1, and raises replyCount to 2.
		older.findViewById(R.id.comment_item_reply_btnId).performClick();
		((EditText) c.findViewById(R.id.comment_editTextId)).setText("同问");
		c.findViewById(R.id.comment_sendBtnId).performClick();
		waitUntil(() -> "回复成功".equals(toast()));
		Row reply = store().first("show_reply", r -> r.is("replyContent", "同问"));
		assertEquals(1, reply.lng("commentId"));
		assertEquals(1, reply.lng("toReplyUserId"));
		assertEquals(2, store().get("show_comment", 1).lng("replyCount"));

		// the input screen hands its text back
		CommentActivity in = Robolectric.buildActivity(CommentActivity.class).setup().get();
		((EditText) in.findViewById(R.id.comment_tv)).setText(" 不错 ");
		in.findViewById(R.id.comment_btn).performClick();
		assertEquals(ContentUtils.COMMENT, shadowOf(in).getResultCode());
		// The input screen returns the text with its surrounding spaces trimmed, under result code
		// ContentUtils.COMMENT.
		assertEquals("不错", shadowOf(in).getResultIntent().getStringExtra("data"));
	}

	// ---------------------------------------------------------------- my 秀吧

	@Test
	public void hubOpensItsEntriesAndMyVotesListsGivenAndReceivedVotes() {
		// User 3 votes for show 2 on the 13th and for show 3 on the 14th, so the given list reads
		// newest first: Kevin, then 小美.
		store().insert("show_vote", Row.of("show_id", 2, "user_id", 3, "touserid", 1, "createtime", "2015-05-13 10:00:00"));
		store().insert("show_vote", Row.of("show_id", 3, "user_id", 3, "touserid", 4, "createtime", "2015-05-14 10:00:00"));
		login(STYLIST_PHONE, PASSWORD);
		MyStarshowHomeActivity hub = Robolectric.buildActivity(MyStarshowHomeActivity.class).setup().get();
		assertEquals("我发布和我收藏的发型秀", text(hub, R.id.mystarshow_home_myStarshow_note));
		hub.findViewById(R.id.mystarshow_home1).performClick();
		next(hub, MyGiftActivity.class);
		hub.findViewById(R.id.mystarshow_home2).performClick();
		next(hub, MyCommentActivity.class);
		hub.findViewById(R.id.mystarshow_home4).performClick();
		next(hub, MyStarShowActivity.class);
		// mystarshow_home3 opens MyVoteActivity, which is then built from that Intent.
		hub.findViewById(R.id.mystarshow_home3).performClick();

		MyVoteActivity votes = Robolectric.buildActivity(MyVoteActivity.class, next(hub, MyVoteActivity.class)).setup()
				.get();
		List<Fragment> pages = votes.getSupportFragmentManager().getFragments();
		// Page 0 holds the votes given and page 1 the votes received.
		MyVoteFragment given = (MyVoteFragment) pages.get(0);
		MyToMyVoteFragment received = (MyToMyVoteFragment) pages.get(1);
		// Each page's MyPbListView wraps a PLA list, reached through mListView.
		PLA_AbsListView givenList = ((com.lordenor.view.MyPbListView) given.getView().findViewById(R.id.pblistview)).mListView;
		PLA_AbsListView receivedList = ((com.lordenor.view.MyPbListView) received.getView().findViewById(R.id.pblistview)).mListView;
		// Starting from row 0, since these lists have no ranking row.
		waitUntil(() -> cards(givenList, 0).equals(List.of(KEVIN, XIAOMEI)));
		// The only vote received is on Tony's show.
		waitUntil(() -> cards(receivedList, 0).equals(List.of(TONY)));
		givenList.performItemClick(null, 1, 0);
		Intent open = next(votes, StarShowDetailActivity.class);
		// The opened detail carries show 3, the show voted for on the 14th.
		assertEquals(3, ((com.lordenor.starshow.entity.StarShow2) open.getSerializableExtra("data")).id);
	}
}
