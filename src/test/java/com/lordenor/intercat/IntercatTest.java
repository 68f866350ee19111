// Interaction forum: the hostless post list, a post's detail (likes, comments, deleting
// one's own comment), posting a post or a comment with pictures, and "my interactions".
package com.lordenor.intercat;

import static com.lordenor.testutil.Views.host;
import static com.lordenor.testutil.Views.rowViews;
import static com.lordenor.testutil.Views.text;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.intercat.ui.IntercatDetailActivity;
import com.lordenor.intercat.ui.IntercatFragment;
import com.lordenor.intercat.ui.IntercatPostActivity;
import com.lordenor.intercat.ui.MyIntercatHomeActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;
import com.lordenor.view.BestSizeImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Each test builds a real screen under Robolectric and waits with waitUntil for the stub server's
 * replies. Most tests then check both the views and the rows in store(). Which delete buttons
 * appear depends on the account passed to login.
 */
public class IntercatTest extends AppTest {

	/** The fragment has no host in the app; hosted here in a plain FragmentActivity. */
	@Test
	public void hostlessListShowsPostsNewestFirstAndOpensPosting() {
		// Logging in as the customer makes the delete-button checks depend on that customer's own
		// posts.
		login(CUSTOMER_PHONE, PASSWORD);
		FragmentActivity host = host(new IntercatFragment());
		ListView list = (ListView) host.findViewById(R.id.intercat_xlistview);
		// The list fills asynchronously, so rows are read only once both have appeared.
		waitUntil(() -> rowViews(list).size() == 2);
		List<View> rows = rowViews(list);
		// The assertion message is the row's text, so a failure shows what the row held. Row 0
		// must be the newer post.
		assertTrue(texts(rows.get(0)), texts(rows.get(0)).contains("洗完头先用毛巾吸干再吹。"));
		assertTrue(texts(rows.get(1)), texts(rows.get(1)).contains("夏天想剪短发"));
		// only the viewer's own post (customer 1's, the older one) offers delete
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.intercat_delBtnId).getVisibility());
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.intercat_delBtnId).getVisibility());
		// The header's right image only starts IntercatPostActivity, and the test checks just the
		// class of the started activity.
		host.findViewById(R.id.right_image).performClick();
		assertEquals(IntercatPostActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** A post's images and comments; like the post and a comment once; delete one's own comment. */
	@Test
	public void detailLikesOnceAndDeletesOwnComment() {
		login(STYLIST_PHONE, PASSWORD); // Tony (user 3) wrote comment 1 of post 1
		Activity a = detail(1);
		assertEquals("求推荐短发", text(a, R.id.intercat_detail_titleId));
		// The post's two content pictures are added as children of this layout.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.intercat_detail_contentimagsId)).getChildCount());
		// a picture given before its view is laid out, with no focus change to come, shows once laid out
		LinearLayout images = (LinearLayout) a.findViewById(R.id.intercat_detail_contentimagsId);
		View item = LayoutInflater.from(a).inflate(R.layout.intercat_detail_content_image_item, images, false);
		BestSizeImageView image = (BestSizeImageView) item.findViewById(R.id.BestSizeImageViewid);
		// A 100×50 bitmap has a 2:1 ratio, so once laid out the view's height should be half its
		// width; a width of 400 gives 200.
		image.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		images.addView(item);
		// idleFor lets the layout pass run. Without it the width is still 0 and the height check
		// has nothing to test.
		idleFor(100);
		assertNotNull(image.getDrawable());
		assertEquals(image.getWidth() / 2, image.getLayoutParams().height);
		assertEquals("1赞", text(a, R.id.intercat_detail_zanCountId));
		ListView comments = (ListView) a.findViewById(R.id.intercat_detail_commentListId);
		assertEquals(2, rowViews(comments).size());

		a.findViewById(R.id.intercat_detail_zanBtnId).performClick();
		// The count is redrawn only after the server answers the like, so the test polls the text
		// until it reads 2赞.
		waitUntil(() -> "2赞".equals(text(a, R.id.intercat_detail_zanCountId)));
		a.findViewById(R.id.intercat_detail_zanBtnId).performClick(); // a liked post ignores taps
		idleFor(300);
		assertEquals(2, store().get("interaction", 1).lng("piao_count"));

		// Row 1 is comment 2, which is not Tony's. Liking it raises that comment's count from 0 to
		// 1.
		rowViews(comments).get(1).findViewById(R.id.intercat_detail_comment_item_zanBtnId).performClick();
		waitUntil(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store().get("interaction_comment", 2).lng("piao_count"));
		// only comment 1 (Tony's own) offers delete
		assertEquals(View.GONE, rowViews(comments).get(1).findViewById(R.id.intercat_detail_comment_item_delBtnId).getVisibility());
		// Row 0 is comment 1. Deleting it asks for confirmation first, so nothing changes until
		// the dialog's positive button is pressed.
		rowViews(comments).get(0).findViewById(R.id.intercat_detail_comment_item_delBtnId).performClick();
		confirmDialog();
		// The comment count text drops from 2 to 1 once the server confirms the delete. The row is
		// then gone from the store and from the list.
		waitUntil(() -> "1条评论".equals(text(a, R.id.intercat_detail_commentCountId)));
		assertNull(store().get("interaction_comment", 1));
		assertEquals(1, rowViews(comments).size());
	}

	/** Publish a post with two album pictures; an empty text is refused first. */
	@Test
	public void postWithPicturesAfterEmptyTextIsRefused() throws Exception {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity a = Robolectric.buildActivity(IntercatPostActivity.class).setup().get();
		// With title and content both empty, publishing stops at a toast and sends nothing.
		a.findViewById(R.id.intercat_post_postBtnId).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

		android.widget.GridView g = (android.widget.GridView) a.findViewById(R.id.intercat_post_iconGridViewId);
		// The first grid cell is the add-picture cell. Clicking it opens a dialog to choose a
		// source for the picture.
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 相册
		// The idle lets the album intent be started before it is read.
		idleFor(50);
		Intent album = shadowOf(a).getNextStartedActivity();
		// Both picked files are copies of avatar.png, so the post carries two pictures.
		PickedImages.answerAlbum(a, album, PickedImages.copy("avatar.png", "a.png"), PickedImages.copy("avatar.png", "b.png"));

		((EditText) a.findViewById(R.id.intercat_post_titleId)).setText("新发型");
		((EditText) a.findViewById(R.id.intercat_post_contentId)).setText("刚剪的短发");
		a.findViewById(R.id.intercat_post_postBtnId).performClick();
		waitUntil(a::isFinishing);
		// The new post is expected as row 3 of the interaction table.
		Row post = store().get("interaction", 3);
		assertNotNull(post);
		assertEquals("新发型", post.str("inter_title"));
		assertEquals("刚剪的短发", post.str("inter_content"));
		assertEquals(2, post.list("images").size());
		// On success the screen finishes and returns result code 1 to whoever opened it.
		assertEquals(1, shadowOf(a).getResultCode());
	}

	/** Reply to a comment from the detail's reply button. */
	@Test
	public void replyToCommentFromDetail() {
		// This account is neither the customer nor the stylist used by the other tests.
		login("13800000002", PASSWORD);
		Activity a = detail(1);
		ListView comments = (ListView) a.findViewById(R.id.intercat_detail_commentListId);
		rowViews(comments).get(0).findViewById(R.id.intercat_detail_comment_item_replyBtnId).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The reply button passes the replied comment's id, 1, in the re_comment_id extra.
		assertEquals(1, i.getIntExtra("re_comment_id", 0));
		// The posting screen is built from the captured intent, which stands in for the launch.
		Activity post = Robolectric.buildActivity(IntercatPostActivity.class, i).setup().get();
		// For a reply, the title field is filled with the author of the comment being answered.
		assertEquals("Tony老师", ((EditText) post.findViewById(R.id.intercat_post_titleId)).getText().toString());
		((EditText) post.findViewById(R.id.intercat_post_contentId)).setText("谢谢推荐");
		post.findViewById(R.id.intercat_post_postBtnId).performClick();
		waitUntil(post::isFinishing);
		Row c = store().get("interaction_comment", 3);
		assertEquals("谢谢推荐", c.str("comment_content"));
		assertEquals(1, c.lng("re_comment_id"));
		// The post's comment count rises from 2 to 3 with the reply.
		assertEquals(3, store().get("interaction", 1).lng("dp_count"));
	}

	/** My posts (with the unread badge), none commented on, delete my post. */
	@Test
	public void myInteractionsListAndDelete() {
		login(CUSTOMER_PHONE, PASSWORD);
		// the screen as the system recreates it: each page keeps its own list
		Activity a = Robolectric.buildActivity(MyIntercatHomeActivity.class).setup().recreate().get();
		List<ListView> lists = new ArrayList<ListView>();
		// The lists are collected again on every poll because views may be replaced while loading.
		// The condition requires two lists: the first with one row, and the second's page showing
		// its empty notice.
		waitUntil(() -> {
			lists.clear();
			collectLists(a.getWindow().getDecorView(), lists);
			return lists.size() == 2 && rowViews(lists.get(0)).size() == 1
					&& ((View) lists.get(1).getParent()).findViewById(R.id.intercat_No_info).getVisibility() == View.VISIBLE;
		});
		View mine = rowViews(lists.get(0)).get(0);
		assertTrue(texts(mine), texts(mine).contains("夏天想剪短发"));
		// The badge shows 1 unread reply on the customer's post.
		assertEquals("1", ((TextView) mine.findViewById(R.id.intercat_noreadTextId)).getText().toString());
		assertEquals(0, rowViews(lists.get(1)).size()); // customer 1 commented on no post
		mine.findViewById(R.id.intercat_delBtnId).performClick();
		confirmDialog();
		waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the post removes it from the store and from the first list.
		assertNull(store().get("interaction", 1));
		assertEquals(0, rowViews(lists.get(0)).size());
	}

	/** A deleted post: the detail says so and closes. */
	@Test
	public void deletedPostClosesDetail() {
		// Post 99 is not in the store and no one logs in. The detail screen must toast and finish
		// by itself.
		Activity a = Robolectric.buildActivity(IntercatDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IntercatDetailActivity.class).putExtra("id", 99)).setup().get();
		waitUntil(a::isFinishing);
		assertEquals("~该帖已被删除!_!", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private Activity detail(int id) {
		// Opens the detail screen for a post id through the same intent extra as in the app.
		Activity a = Robolectric.buildActivity(IntercatDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IntercatDetailActivity.class).putExtra("id", id)).setup().get();
		// The title text stays empty until the post loads, so a non-empty title marks the detail
		// as ready.
		waitUntil(() -> !text(a, R.id.intercat_detail_titleId).isEmpty());
		return a;
	}

	private static void confirmDialog() {
		// Presses the positive button of the most recently shown dialog; callers use it right
		// after the click that opened that dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Walks the view tree depth-first and collects each ListView with the intercat_xlistview id in
	 * tree order, so the first list found is the first page's list.
	 */
	private static void collectLists(View v, List<ListView> out) {
		if (v instanceof ListView && v.getId() == R.id.intercat_xlistview) {
			out.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectLists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
