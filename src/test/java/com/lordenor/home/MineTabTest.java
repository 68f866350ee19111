// Mine tab: logged out its entries open LoginActivity; logged in the header, counters and
// wallet come from the server, and a new avatar goes through the album and the crop, is uploaded
// and then shown.
package com.lordenor.home;

import static com.lordenor.testutil.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.lordenor.Album.AlbumActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;
import com.lordenor.user.ui.min.MoneyPackageActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

/**
 * Each test builds the home screen itself; login, the data store, the server and the waits
 * (waitUntil, idleFor) come from AppTest.
 */
public class MineTabTest extends AppTest {

	@Test
	public void loggedOutEntriesOpenTheLogin() {
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		// The third tab button switches to the mine tab; the checks below read that tab's views.
		home.findViewById(R.id.home_rdbt3).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_3_mine_nologined__layoutId).getVisibility());
		// Logged out, the points label shows zero.
		assertEquals("积分:0", text(home, R.id.home_3_mine_jifenId));
		// The login button, both entries, the avatar and the collection entry are each tapped and
		// checked on their own, so a single entry that opens something else fails the test.
		for (int id : new int[] { R.id.home_3_mine_loginBtnId, R.id.mine_1, R.id.mine_2, R.id.home_3_mine_headImageId,
				R.id.mine_customer_collect }) {
			home.findViewById(id).performClick();
			// getNextStartedActivity takes the newest started intent, so each check reads the
			// click just made; a click that starts nothing gives null and fails here.
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loggedInHeaderCountersWalletAndNewAvatar() throws Exception {
		login(CUSTOMER_PHONE, PASSWORD);
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		home.findViewById(R.id.home_rdbt3).performClick();
		// the first login of the day added the daily points
		waitUntil(() -> text(home, R.id.home_3_mine_jifenId).equals("积分:105"));
		assertEquals("小美", text(home, R.id.home_3_mine_nameId));
		assertEquals("1", text(home, R.id.home_3_mine_fragment_tab3_count));
		assertEquals("0", text(home, R.id.home_3_mine_fragment_tab2_count));
		assertEquals(View.GONE, home.findViewById(R.id.home_3_mine_nologined__layoutId).getVisibility());
		home.findViewById(R.id.mine_2).performClick();
		Intent wallet = shadowOf(home).getNextStartedActivity();
		assertEquals(MoneyPackageActivity.class.getName(), wallet.getComponent().getClassName());
		// The wallet screen gets the balance as a string extra named "balance".
		assertEquals("200", wallet.getStringExtra("balance"));

		// avatar: photo dialog -> album -> crop -> upload
		Row user = Users.byPhone(store(), CUSTOMER_PHONE);
		// Read before the upload so the change can be proved afterwards.
		String oldHead = user.str("head_img");
		// The crop answers with a 250 by 250 bitmap in its "data" extra.
		pickAndCrop(home, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(oldHead, user.str("head_img"));
		// The new head_img value must name a file the server really stored.
		assertTrue(server().fileOf(user.str("head_img")) != null);
		// The logged-in user kept by UserLoginState must show the new head_img too.
		assertEquals(user.str("head_img"), UserLoginState.getUserInfo().head_img);
	}

	/** Taps the avatar, picks a photo in the album and answers the crop with cropResult. */
	private static void pickAndCrop(HomeAcitivity home, Intent cropResult) throws Exception {
		Intent album = PickedImages.openAlbum(home, R.id.home_3_mine_headImageId);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		String photo = PickedImages.png("me.png", 300, 300);
		PickedImages.answerAlbum(home, album, photo);
		// The crop is started for a result only after the album's answer reaches the home screen.
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must be given the file of the picked photo.
		assertEquals(photo, crop.getData().getPath());
		// A null cropResult answers RESULT_CANCELED, as when the user backs out of the crop.
		shadowOf(home).receiveResult(crop, cropResult == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, cropResult);
	}

	@Test
	public void cancelledCropUploadsNothing() throws Exception {
		login(CUSTOMER_PHONE, PASSWORD);
		HomeAcitivity home = HomeShellTest.startHomeWithoutUpdate();
		home.findViewById(R.id.home_rdbt3).performClick();
		String oldHead = Users.byPhone(store(), CUSTOMER_PHONE).str("head_img");
		pickAndCrop(home, null);
		// There is no toast to wait for, so a fixed idle time lets any background upload run
		// first.
		idleFor(300);
		assertEquals(oldHead, Users.byPhone(store(), CUSTOMER_PHONE).str("head_img"));
		assertEquals(oldHead, UserLoginState.getUserInfo().head_img);
	}
}
