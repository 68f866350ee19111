// The video list (home > 视频), the search screen, a video's detail (playback of the
// server's file, comments and replies, praise, collect, follow, gift, share, full screen),
// publishing a recorded video, and the rules under them (praise once, collect toggles, the
// upload's parts).
package com.lordenor.video;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.starshow.ui.SendGifActivity;
import com.lordenor.testutil.AppTest;
import com.umeng.share.ShareActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Row;

/**
 * The tests run the video screens against the stub server and check both what is shown and the
 * rows left in the store; several share descriptions, openDetail and surfaceAppears.
 */
public class VideoTest extends AppTest {

	/**
	 * The path end is matched with endsWith because the full URL begins with the server root,
	 * which the tests read at run time.
	 */
	static final String VIDEO_URL_END = "/files/media/video.mp4";

	/** The description of each data row of the video list. */
	static List<String> descriptions(ListView list) {
		// Collects one description per data row, skipping list headers and footers; e.g. one
		// header, three videos and one footer give an adapter count of 5, n = 3 and positions 1 to
		// 3.
		List<String> out = new ArrayList<String>();
		int headers = list.getHeaderViewsCount();
		int n = list.getAdapter().getCount() - headers - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			// getView is called with no recycled view, so each row is inflated fresh and reflects
			// the adapter's current data.
			View row = list.getAdapter().getView(i + headers, null, list);
			out.add(((TextView) row.findViewById(R.id.video_list_item_contentId)).getText().toString());
		}
		return out;
	}

	private VideoListActivity openListFromHome() {
		// Removes every app_version row before the home screen starts, so home starts with no
		// version data stored.
		store().delete("app_version", row -> true);
		HomeAcitivity home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		home.findViewById(R.id.find_1).performClick();
		// The home entry's click only records an intent; next returns it, and the list activity is
		// built from it so it gets the same extras.
		return Robolectric.buildActivity(VideoListActivity.class, next(home, VideoListActivity.class)).setup().get();
	}

	@Test
	public void listFromHomeShowsServerVideosPagedAndOpensOne() {
		// Twenty older rows on top of the three seeded videos give 23 in all, so the first page
		// shows 20 and one more page brings the rest.
		for (int i = 0; i < 20; i++) {
			store().insert("video", Row.of("issueUserId", 4, "video_desc", "旧视频" + i, "video_play_addr", "",
					"compshowpic", "", "sex", 1, "hairtype", 3, "cityid", "310100", "createtime", "2015-01-01 10:00:00",
					"click_num", 0, "praise_num", 0, "comment_num", 0));
		}
		VideoListActivity a = openListFromHome();
		ListView list = a.findViewById(R.id.video_list);
		waitUntil(() -> descriptions(list).size() == 20);
		// The three seeded videos lead the first page ahead of the twenty rows dated 2015.
		assertEquals(List.of("我的新发型", "长发卷发教程", "夏日短发造型"), descriptions(list).subList(0, 3));
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(texts(first), texts(first).contains("小美"));

		// Called directly in place of a pull gesture; the count must reach 23, i.e. 20 plus the
		// remaining 3.
		a.onLoadMore(); // the user pulls up for the next page
		waitUntil(() -> descriptions(list).size() == 23);

		// Position 2 after the headers is the third data row, "夏日短发造型", which is video 1, as the
		// detail tests show for videoId 1.
		int pos = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals(1, next(a, VideoDetailActivity.class).getIntExtra("videoId", 0));
	}

	@Test
	public void searchByHotWordAndByCategoryFiltersTheList() {
		VideoListActivity a = openListFromHome();
		ListView list = a.findViewById(R.id.video_list);
		waitUntil(() -> descriptions(list).size() == 3);

		a.findViewById(R.id.video_searchBarId).performClick();
		Intent searchIntent = next(a, VideoSearchActivity.class);
		VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, searchIntent).setup().get();
		GridView words = search.findViewById(R.id.video_search_hot_word);
		// The hot words load asynchronously; the server offers two.
		waitUntil(() -> words.getAdapter().getCount() == 2);
		View word = words.getAdapter().getView(0, null, words);
		assertEquals("短发", ((TextView) word.findViewById(R.id.hot_woerdId)).getText().toString());
		words.performItemClick(word, 0, 0);
		// Picking a word finishes the search screen, and the activities are built separately, so
		// receiveResult hands its result code and intent to the list by hand.
		assertTrue(search.isFinishing());
		shadowOf(a).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The chosen word leaves only the one matching video.
		waitUntil(() -> descriptions(list).size() == 1);
		assertEquals(List.of("夏日短发造型"), descriptions(list));

		// 男神 (sex 1): no video has a male model, so the list is empty and says so
		VideoSearchActivity search2 = Robolectric.buildActivity(VideoSearchActivity.class, searchIntent).setup().get();
		// A second search screen built from the same intent offers the category grid; index 2 is
		// the category named in the comment above.
		GridView classes = search2.findViewById(R.id.video_search_hot_video);
		classes.performItemClick(classes.getAdapter().getView(2, null, classes), 2, 2);
		shadowOf(a).receiveResult(searchIntent, shadowOf(search2).getResultCode(), shadowOf(search2).getResultIntent());
		// With no matching videos the list shows its empty layout instead of rows.
		waitUntil(() -> a.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
		assertEquals(0, descriptions(list).size());
	}

	/** Lets the player's surface appear, as the window does on a device. */
	public static void surfaceAppears(VideoPlayLayout player) {
		// Robolectric never creates the surface itself, so the callback is invoked with the
		// surface view's holder.
		SurfaceView surface = player.findViewById(R.id.video_surface);
		player.surfaceCreated(surface.getHolder());
		idleFor(50); // the player reports "prepared" through the main looper
	}

	private VideoDetailActivity openDetail(int videoId) {
		// Registers a 5000 ms video with no preparation delay for the exact URL the player will
		// use, so the shadow player can accept and prepare that source.
		String url = server().root() + "files/media/video.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Intent i = new Intent().putExtra("videoId", videoId);
		return Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
	}

	@Test
	public void detailPlaysTheVideoShowsCommentsAndTakesPraiseCollectAndComment() throws Exception {
		// The customer is user 1, whose follow of the author (user 3) makes the button read as
		// followed at first.
		login(CUSTOMER_PHONE, PASSWORD);
		VideoDetailActivity a = openDetail(1);
		TextView desc = a.findViewById(R.id.video_detail_descriptionId);
		waitUntil(() -> desc.getText().toString().equals("夏日短发造型"));
		assertEquals("Tony老师", ((TextView) a.findViewById(R.id.start_show_detail_name)).getText().toString());
		assertEquals("已关注", ((TextView) a.findViewById(R.id.video_detail_followbtn)).getText().toString());
		assertEquals("粉丝：2", ((TextView) a.findViewById(R.id.video_detail_fallowNumid)).getText().toString());

		// playback of the server's file
		VideoPlayLayout player = VideoPlayModel.getInstance().getVideoPlayLayout();
		// The player's path is set only after the detail loads, so the surface is not offered
		// before the path points at the server file.
		waitUntil(() -> player.getVideoPath().endsWith(VIDEO_URL_END));
		surfaceAppears(player);
		assertTrue(player.isReadly);
		assertTrue(player.isPlaying());
		// Bytes 4 to 7 of an MP4 file hold the box type "ftyp", so reading the first 8 bytes
		// proves the URL serves real MP4 data.
		try (InputStream in = new URL(player.getVideoPath()).openStream()) {
			byte[] head = in.readNBytes(8);
			assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		}

		// comments and a reply
		View comments = a.findViewById(R.id.start_show_detail_comment_layout);
		waitUntil(() -> texts(comments).contains("好看！"));
		assertEquals("评论(1)", ((TextView) a.findViewById(R.id.start_show_detail_pinlun)).getText().toString());
		((android.widget.CheckBox) comments.findViewById(R.id.comment_item_reply_contentBtnid)).setChecked(true);
		// Checking the reply toggle loads the replies, which the list shows as author name, a
		// colon and the text.
		waitUntil(() -> texts(comments).contains("谢谢喜欢"));
		assertTrue(texts(comments), texts(comments).contains("Tony老师:谢谢喜欢"));

		// praise
		a.findViewById(R.id.hudong_1).performClick();
		// A sent praise disables the button; the stored count rising from 1 to 2 proves the server
		// counted it.
		waitUntil(() -> !a.findViewById(R.id.hudong_1).isEnabled());
		assertEquals(2, store().get("video", 1).lng("praise_num"));

		// collect, then uncollect
		View collect = a.findViewById(R.id.right_image);
		collect.performClick();
		// Collect sets the button selected and adds one video_collect row for video 1 and user 1;
		// a second click removes that row and shows a toast.
		waitUntil(collect::isSelected);
		assertEquals(1, store().where("video_collect", r -> r.is("video_id", 1) && r.is("user_id", 1)).size());
		collect.performClick();
		waitUntil(() -> !collect.isSelected());
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store().where("video_collect", r -> r.is("video_id", 1) && r.is("user_id", 1)).size());

		// a comment
		a.findViewById(R.id.hudong_3).performClick();
		((EditText) a.findViewById(R.id.comment_editTextId)).setText("剪得真好");
		a.findViewById(R.id.comment_sendBtnId).performClick();
		waitUntil(() -> texts(comments).contains("剪得真好"));
		// The header count and the stored comment_num both move from 1 to 2 after the send.
		assertEquals("评论(2)", ((TextView) a.findViewById(R.id.start_show_detail_pinlun)).getText().toString());
		assertEquals(2, store().get("video", 1).lng("comment_num"));

		// a comment typed with a semicolon is stored whole
		a.findViewById(R.id.hudong_3).performClick();
		((EditText) a.findViewById(R.id.comment_editTextId)).setText("好;看");
		a.findViewById(R.id.comment_sendBtnId).performClick();
		// Polls the stored count rather than the screen, then checks the newest video_comment row
		// keeps the semicolon in its content.
		waitUntil(() -> store().get("video", 1).lng("comment_num") == 3);
		List<Row> stored = store().table("video_comment");
		assertEquals("好;看", stored.get(stored.size() - 1).str("content"));
	}

	@Test
	public void praiseIsRefusedTheSecondTimeAndAnEmptyCommentIsNotSent() {
		// User 2 already has a praise on video 1, so the detail starts with the praise button
		// disabled.
		login("13800000002", PASSWORD); // 阿强 already praised video 1
		VideoDetailActivity a = openDetail(1);
		waitUntil(() -> !a.findViewById(R.id.hudong_1).isEnabled()); // shown as already liked
		a.findViewById(R.id.hudong_1).performClick(); // disabled: nothing sent
		assertEquals(1, store().get("video", 1).lng("praise_num"));
		// Calling the server directly for the same user and video returns resultCode 3, and the
		// stored praise count stays 1.
		assertEquals(3, ((Number) server().call("addVideoPraise.do", java.util.Map.of("videoBean.id", 1, "videoBean.user_id", 2))
				.get("resultCode")).intValue());

		a.findViewById(R.id.hudong_3).performClick();
		// Sending with the comment box left empty only shows a toast; comment_num stays at its
		// seeded 1.
		a.findViewById(R.id.comment_sendBtnId).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store().get("video", 1).lng("comment_num"));
	}

	@Test
	public void detailFollowsAndOpensGiftShareAndFullScreen() {
		login(CUSTOMER_PHONE, PASSWORD);
		VideoDetailActivity a = openDetail(1);
		VideoPlayLayout player = VideoPlayModel.getInstance().getVideoPlayLayout();
		waitUntil(() -> player.getVideoPath().endsWith(VIDEO_URL_END));
		surfaceAppears(player);

		TextView follow = a.findViewById(R.id.video_detail_followbtn);
		waitUntil(() -> follow.getText().toString().equals("已关注"));
		// Unfollowing drops the fan count from 2 to 1 and deletes the follow row from user 1 to
		// user 3; following again restores that row.
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals("关注"));
		assertEquals("粉丝：1", ((TextView) a.findViewById(R.id.video_detail_fallowNumid)).getText().toString());
		assertEquals(0, store().where("follow", f -> f.is("user_id", 1) && f.is("to_user_id", 3)).size());
		follow.performClick();
		waitUntil(() -> follow.getText().toString().equals("已关注"));
		assertEquals(1, store().where("follow", f -> f.is("user_id", 1) && f.is("to_user_id", 3)).size());

		a.findViewById(R.id.hudong_4).performClick();
		Intent gift = next(a, SendGifActivity.class);
		// The gift screen receives the video id 1, the author's user id 3 and mode 1.
		assertEquals(1, gift.getIntExtra("id", -1));
		assertEquals(3, gift.getIntExtra("userid", -1));
		assertEquals(1, gift.getIntExtra("mode", -1));

		a.findViewById(R.id.hudong_2).performClick();
		Intent share = next(a, ShareActivity.class);
		// The share message includes the author's name.
		assertTrue(share.getStringExtra("message").contains("Tony老师"));

		player.findViewById(R.id.video_surface_fullScreenBtn).performClick();
		Intent full = next(a, VideoFullScreenActivity.class);
		// Full screen gets the same path, and finishing it sets a result carrying the playback
		// position.
		assertEquals(player.getVideoPath(), full.getStringExtra("videoPath"));
		VideoFullScreenActivity f = Robolectric.buildActivity(VideoFullScreenActivity.class, full).setup().get();
		f.finish();
		assertTrue(shadowOf(f).getResultIntent().hasExtra("position"));
	}

	@Test
	public void recordedVideoIsPreviewedPublishedAndListed() throws Exception {
		login(CUSTOMER_PHONE, PASSWORD);
		store().delete("app_version", row -> true);
		Robolectric.buildActivity(HomeAcitivity.class).setup(); // the upload reports on the home screen
		// The recording is a temp file with the server's MP4 bytes, registered with the shadow
		// player by its file path.
		File video = File.createTempFile("rec", ".mp4");
		Files.write(video.toPath(), server().readFile("media/video.mp4"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent().putExtra(VideoPlayActivity.FileNameArg, video.getPath())).setup().get();
		VideoPlayLayout preview = play.findViewById(R.id.videoView);
		surfaceAppears(preview); // the preview plays the recording
		assertTrue(preview.isPlaying());
		// the recorder left its cover frames beside the video; the first one is chosen
		File cover = new File(play.getVideoImageRootPath(play), "1");
		// The cover frame is written as a file named "1" under the play screen's image folder
		// before "next" is pressed.
		Files.write(cover.toPath(), server().readFile("media/project.png"));
		play.findViewById(R.id.video_play_nextid).performClick();
		Intent release = next(play, VideoReleaseActivity.class);
		assertEquals(video.getPath(), release.getStringExtra("videoFile"));

		VideoReleaseActivity r = Robolectric.buildActivity(VideoReleaseActivity.class, release).setup().get();
		EditText content = r.findViewById(R.id.release_starshow_contentId);
		content.setText("我的新短发造型");
		// Without a chosen sex the release button does not finish the screen, so nothing is
		// uploaded.
		r.findViewById(R.id.release_starshow_releaseBtnId).performClick(); // no sex chosen yet
		assertFalse(r.isFinishing());
		r.findViewById(R.id.release_starshow_sex_rd1).performClick();
		r.findViewById(R.id.hairstyle_layout_radioGroup_hairLength_3).performClick();
		// sex_rd1 is stored as sex 2 and hairLength_3 as hairtype 3, as the row asserts below
		// show.
		r.findViewById(R.id.release_starshow_releaseBtnId).performClick();
		assertTrue(r.isFinishing());
		// The success toast comes after the upload finishes, so the test polls for it.
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		Row v = store().first("video", "video_desc", "我的新短发造型");
		assertEquals(1, v.lng("issueUserId"));
		assertEquals(2, v.lng("sex"));
		assertEquals(3, v.lng("hairtype"));
		// The stored video file must match the recording's size, and a cover file must exist for
		// compshowpic.
		assertEquals(video.length(), Files.size(server().fileOf(v.str("video_play_addr"))));
		assertTrue(v.str("compshowpic"), server().fileOf(v.str("compshowpic")) != null);

		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.video_list);
		// A fresh list shows four videos, the seeded three and the new one, with the new one
		// first.
		waitUntil(() -> descriptions(lv).size() == 4);
		assertEquals("我的新短发造型", descriptions(lv).get(0));
	}
}
