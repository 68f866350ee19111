// The contest's landing page, entries and votes (once per entry) with my joined entries, an
// entry's detail (photos or video, comments and replies, follow, gift, share), entering with
// photos and entering with a recorded video (multipart uploads).
package com.lordenor.match;

import static com.lordenor.testutil.Views.fragment;
import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.match.ui.MatchDetaiActivity;
import com.lordenor.match.ui.MatchHomeActivity;
import com.lordenor.match.ui.MatchReleaseActivity;
import com.lordenor.match.ui.MatchReleaseVideoActivity;
import com.lordenor.match.ui.MatchRuleActivity;
import com.lordenor.match.ui.MatchVoteFragment;
import com.lordenor.match.ui.MatchWorksFragment;
import com.lordenor.starshow.ui.SendGifActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;
import com.lordenor.video.VideoPlayLayout;
import com.lordenor.video.VideoPlayModel;
import com.lordenor.video.VideoTest;
import com.qd.recorder.FFmpegRecorderActivity;
import com.solraria.MyWaterfallView;
import com.umeng.share.ShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Row;

public class MatchTest extends AppTest {

	/**
	 * Builds every tile of the fragment's waterfall list by asking its adapter for a fresh view
	 * with a null convertView and parent, so each call shows the adapter's current data; callers
	 * call it again after each change instead of keeping older views.
	 */
	static List<View> tiles(Fragment f) {
		ListAdapter ad = ((MyWaterfallView) f.getView().findViewById(R.id.pblistview)).mListView.getAdapter();
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < ad.getCount(); i++) {
			out.add(ad.getView(i, null, null));
		}
		return out;
	}

	@Test
	public void landingPageAsksForLoginBeforeVotingAndOpensTheEntryForm() {
		// While nobody is logged in, the vote button opens LoginActivity and the landing page
		// stays open.
		MatchRuleActivity a = Robolectric.buildActivity(MatchRuleActivity.class).setup().get();
		assertEquals("时尚大赛", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
		a.findViewById(R.id.match_rule_goVoteId).performClick();
		next(a, LoginActivity.class);
		assertFalse(a.isFinishing());

		login(CUSTOMER_PHONE, PASSWORD);
		// Once logged in, the same button opens MatchHomeActivity and finishes the page, so a
		// fresh instance is built below to try the entry button.
		a.findViewById(R.id.match_rule_goVoteId).performClick();
		next(a, MatchHomeActivity.class);
		assertTrue(a.isFinishing());
		MatchRuleActivity b = Robolectric.buildActivity(MatchRuleActivity.class).setup().get();
		b.findViewById(R.id.match_rule_goJoinId).performClick();
		next(b, MatchReleaseActivity.class);
	}

	@Test
	public void entriesAreVotedOnceAndShowUnderMyJoins() {
		login(CUSTOMER_PHONE, PASSWORD);
		MatchHomeActivity a = Robolectric.buildActivity(MatchHomeActivity.class).setup().get();
		MatchWorksFragment works = fragment(a, MatchWorksFragment.class);
		// Polls until the list has loaded both entries.
		waitUntil(() -> tiles(works).size() == 2);
		assertEquals("0票|投票|", texts(tiles(works).get(0))); // 林丽's entry, the newest
		assertEquals("1票|投票|", texts(tiles(works).get(1)));

		// Votes on the first tile; tiles are built again afterwards because tiles() takes new
		// views from the adapter on each call.
		tiles(works).get(0).findViewById(R.id.match_works_voteId).performClick();
		waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1票|投票|", texts(tiles(works).get(0)));
		// A second vote on the same entry is refused by toast.
		tiles(works).get(0).findViewById(R.id.match_works_voteId).performClick();
		waitUntil(() -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
		// The first tile is fashion_game row 2; its count stays at 1, and there is one vote row
		// with vote_user_id 1.
		assertEquals(1, store().get("fashion_game", 2).lng("vote_num"));
		assertEquals(1, store().where("fashion_game_vote", v -> v.is("vote_user_id", 1)).size());

		MatchVoteFragment mine = fragment(a, MatchVoteFragment.class);
		mine.onRefresh(); // the user pulls the "我参与的" tab
		waitUntil(() -> tiles(mine).size() == 1);
		// The joined tab lists the voted entry with its new count.
		String row = texts(tiles(mine).get(0));
		assertTrue(row, row.contains("Lily") && row.contains("票数：1票"));
	}

	@Test
	public void photoEntryDetailShowsCommentsAndTakesCommentFollowGiftShare() {
		login(CUSTOMER_PHONE, PASSWORD);
		// gameId 1 with file_type 2 opens the photo entry.
		Intent i = new Intent().putExtra("gameId", 1).putExtra("file_type", 2);
		MatchDetaiActivity a = Robolectric.buildActivity(MatchDetaiActivity.class, i).setup().get();
		TextView follow = a.findViewById(R.id.video_detail_followbtn);
		// The button reads 已关注 once the detail has loaded, because the logged-in user already
		// follows the author.
		waitUntil(() -> follow.getText().toString().equals("已关注"));
		assertEquals("Tony老师", ((TextView) a.findViewById(R.id.start_show_detail_name)).getText().toString());
		assertEquals("6围观", ((TextView) a.findViewById(R.id.start_show_detail_locationId)).getText().toString());
		View comments = a.findViewById(R.id.start_show_detail_comment_layout);
		waitUntil(() -> texts(comments).contains("很有型"));
		// The list shows the seeded comment together with its reply count of 1.
		assertTrue(texts(comments), texts(comments).contains("回复(1)"));

		// hudong_3 opens the comment input used on the next lines.
		a.findViewById(R.id.hudong_3).performClick();
		((EditText) a.findViewById(R.id.comment_editTextId)).setText("好看");
		a.findViewById(R.id.comment_sendBtnId).performClick();
		// In texts() output each text ends with |, as in 0票|投票|, so 好看| matches the new comment as
		// a whole text.
		waitUntil(() -> texts(comments).contains("好看|"));
		assertEquals("评论(2)", ((TextView) a.findViewById(R.id.start_show_detail_pinlun)).getText().toString());

		// The follow view toggles the existing follow off; the store then holds no follow row from
		// user 1 to user 3.
		a.findViewById(R.id.start_show_detail_yuyue_viewId).performClick();
		waitUntil(() -> follow.getText().toString().equals("关注"));
		assertEquals(0, store().where("follow", f -> f.is("user_id", 1) && f.is("to_user_id", 3)).size());

		a.findViewById(R.id.hudong_4).performClick();
		// The gift screen receives the author's id 3 as userid and the entry's id 1 as id.
		Intent gift = next(a, SendGifActivity.class);
		assertEquals(3, gift.getIntExtra("userid", -1));
		assertEquals(1, gift.getIntExtra("id", -1));
		a.findViewById(R.id.hudong_2).performClick();
		next(a, ShareActivity.class);
	}

	@Test
	public void followBeforeTheDetailHasLoadedIsIgnored() {
		login(CUSTOMER_PHONE, PASSWORD);
		Intent i = new Intent().putExtra("gameId", 1).putExtra("file_type", 2);
		MatchDetaiActivity a = Robolectric.buildActivity(MatchDetaiActivity.class, i).setup().get();
		a.findViewById(R.id.start_show_detail_yuyue_viewId).performClick(); // the detail is still on its way
		TextView follow = a.findViewById(R.id.video_detail_followbtn);
		// The early click changed nothing: once the detail has loaded the button still reads 已关注.
		waitUntil(() -> follow.getText().toString().equals("已关注"));
		assertEquals("Tony老师", ((TextView) a.findViewById(R.id.start_show_detail_name)).getText().toString());
	}

	@Test
	public void videoEntryDetailPlaysTheServersVideo() {
		String url = server().root() + "files/media/video.mp4";
		// ShadowMediaPlayer plays only data sources it holds media info for; this registers the
		// server's video URL as 5000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Intent i = new Intent().putExtra("gameId", 2).putExtra("file_type", 1);
		Robolectric.buildActivity(MatchDetaiActivity.class, i).setup();
		// The detail screen plays through the shared VideoPlayModel instance, so the layout is
		// fetched from there.
		VideoPlayLayout player = VideoPlayModel.getInstance().getVideoPlayLayout();
		// Waits until the player has been given the server's URL before the surface step.
		waitUntil(() -> url.equals(player.getVideoPath()));
		VideoTest.surfaceAppears(player);
		assertTrue(player.isPlaying());
	}

	/** Fills the entrant's details and goes on to the choice of photos or video. */
	private MatchReleaseActivity fillDetails() {
		MatchReleaseActivity a = Robolectric.buildActivity(MatchReleaseActivity.class).setup().get();
		((EditText) a.findViewById(R.id.match_release_fxsNameId)).setText("张三");
		((EditText) a.findViewById(R.id.match_release_modeNameId)).setText("小红");
		((EditText) a.findViewById(R.id.match_release_shopeNameId)).setText("三号店");
		((EditText) a.findViewById(R.id.match_release_desId)).setText("清爽短发");
		((EditText) a.findViewById(R.id.match_release_ageId)).setText("30");
		a.findViewById(R.id.match_release_nextBtnId).performClick(); // work years and sex missing
		assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.match_release_workAgeId)).setText("6");
		// Choosing a sex completes the form, so the next click moves on to the works step shown by
		// match_release_worksViewid.
		a.findViewById(R.id.match_release_sex_manId).performClick();
		a.findViewById(R.id.match_release_nextBtnId).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.match_release_worksViewid).getVisibility());
		return a;
	}

	@Test
	public void photoEntryUploadsThePhotosAndAppearsInTheList() throws Exception {
		login(STYLIST_PHONE, PASSWORD);
		store().delete("app_version", row -> true);
		Robolectric.buildActivity(HomeAcitivity.class).setup(); // the upload reports on the home screen
		MatchReleaseActivity a = fillDetails();
		a.findViewById(R.id.match_release_goPictureid).performClick();
		// Submitting before any photo is picked is refused by toast at once.
		a.findViewById(R.id.match_release_submitBtnId).performClick();
		assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());

		// Opens the album through the first image slot and answers it with two copied images.
		Intent album = PickedImages.openAlbum(a, R.id.getImage1);
		PickedImages.answerAlbum(a, album, PickedImages.copy("project.png", "project.png"), PickedImages.copy("advert.png", "advert.png"));
		a.findViewById(R.id.match_release_submitBtnId).performClick();
		// The form closes at once; the upload carries on afterwards, and its 上传成功 toast is awaited
		// separately.
		assertTrue(a.isFinishing());
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// The entry is found by model name; the row records issuer id 3, file_type 2 for photos,
		// both images and the entrant's details.
		Row g = store().first("fashion_game", "model_name", "小红");
		assertEquals(3, g.lng("issue_user_id"));
		assertEquals(2, g.lng("file_type"));
		assertEquals(2, g.list("images").size());
		assertEquals(64, g.lng("imageWidth"));
		assertEquals("张三", g.str("full_name"));
		assertEquals(1, g.lng("sex"));
	}

	@Test
	public void videoEntryGoesThroughTheRecorderAndUploadsVideoAndCover() throws Exception {
		login(STYLIST_PHONE, PASSWORD);
		store().delete("app_version", row -> true);
		Robolectric.buildActivity(HomeAcitivity.class).setup();
		// Copies the server's sample video into a temp file and puts its path under
		// FFmpegRecorderActivity.SETTING for the recorder screen; the finally block clears the
		// property, which is shared across the whole JVM, so later tests do not see it.
		File video = File.createTempFile("rec", ".mp4");
		Files.write(video.toPath(), server().readFile("media/video.mp4"));
		System.setProperty(FFmpegRecorderActivity.SETTING, video.getPath());
		try {
			MatchReleaseActivity a = fillDetails();
			a.findViewById(R.id.match_release_goVideoid).performClick();
			FFmpegRecorderActivity rec = Robolectric.buildActivity(FFmpegRecorderActivity.class,
					next(a, FFmpegRecorderActivity.class)).setup().get();
			// The finish-recording control is found by its text; the assert fails if no view shows
			// 完成录制.
			assertTrue(clickText(rec.getWindow().getDecorView(), "完成录制"));
			MatchReleaseVideoActivity up = Robolectric.buildActivity(MatchReleaseVideoActivity.class,
					next(rec, MatchReleaseVideoActivity.class)).setup().get();
			// Submits the entry, and success is awaited inside the try.
			up.findViewById(R.id.match_release_video_sumitBtnId).performClick();
			waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty(FFmpegRecorderActivity.SETTING);
		}
		Row g = store().first("fashion_game", "model_name", "小红");
		assertEquals(1, g.lng("file_type"));
		// The uploaded video has the same byte size as the recorded file, and a cover picture was
		// stored as well.
		assertEquals(video.length(), Files.size(server().fileOf(g.str("video_play_addr"))));
		assertNotNull(server().fileOf(g.str("showpic")));
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text equals text; it clicks
	 * that view and stops. contentEquals compares with any CharSequence, so styled text still
	 * matches. It returns false when no view matches, and then nothing is clicked.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
