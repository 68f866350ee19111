// Home visits, the stylist's side: VisitAddProjectActivity (a project added with its images,
// price and duration, then edited), VisitApplicationActivity (applying with three images,
// uploaded with progress through HomeAcitivity.upLoad, then shown pending on the mine tab) and
// visit.ui.MyVisitActivity (the older hub, on its v1 endpoints).
package com.lordenor.visit;

import static com.lordenor.testutil.Views.findList;
import static com.lordenor.testutil.Views.fragment;
import static com.lordenor.testutil.Views.ok;
import static com.lordenor.visit.VisitOrdersStylistTest.dialog;
import static com.lordenor.visit.VisitOrdersStylistTest.dialogMessage;
import static com.lordenor.visit.VisitOrdersStylistTest.mineTab;
import static com.lordenor.visit.VisitOrdersStylistTest.open;
import static com.lordenor.visit.VisitOrdersStylistTest.row;
import static com.lordenor.visit.VisitOrdersStylistTest.rows;
import static com.lordenor.visit.VisitOrdersStylistTest.text;
import static com.lordenor.visit.VisitOrdersStylistTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;
import com.lordenor.utils.ContentUtils;
import com.lordenor.visit.ui.MyVisitActivity;
import com.lordenor.visit.ui.MyVisitAddressFragment;
import com.lordenor.visit.ui.MyVisitPaidFragment;
import com.lordenor.visit.ui.MyVisitSettingActivity;
import com.lordenor.visit.ui.MyVisitSettingFragment;
import com.lordenor.visit.ui.MyVisitUnpaidFragment;
import com.lordenor.visit.ui.VisitAddProjectActivity;
import com.lordenor.visit.ui.VisitApplicationActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Row;

/**
 * Stylist-side tests for home-visit projects, the service application and the older visit hub.
 * They share helpers with VisitOrdersStylistTest and VisitSettingsStylistTest and assume stylist 3
 * starts with two projects and two packages of orders in the store. The phone constants come from
 * AppTest.
 */
public class VisitProjectsStylistTest extends AppTest {

	/**
	 * Runs before every test here: the project catalogue cache is static, so without the reset one
	 * test's catalogue would reach the next.
	 */
	@Before
	public void freshCaches() {
		ContentUtils.serviceProjectList = null;
	}

	/** Picks a picture from the gallery through the screen's photo dialog (its first entry). */
	static void pick(Activity a, int imageView, String name) throws IOException {
		// openAlbum returns the intent the screen started; answering it with RESULT_OK and a
		// freshly added 200×200 PNG plays the gallery's reply.
		Intent gallery = PickedImages.openAlbum(a, imageView);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(PickedImages.add(PickedImages.png(name, 200, 200))));
	}

	/** Picks pictures in the app's album through the screen's photo dialog (its first entry). */
	static void album(Activity a, int addView, String... names) throws IOException {
		Intent album = PickedImages.openAlbum(a, addView);
		// One 150×150 PNG is made per name, in the order given, and all are returned to the album
		// request together.
		String[] picked = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			picked[i] = PickedImages.png(names[i], 150, 150);
		}
		PickedImages.answerAlbum(a, album, picked);
	}

	@Test
	public void addsAProjectWithImagesThenEditsIt() throws IOException {
		login(STYLIST_PHONE, PASSWORD);
		// reopen() waits until hours, catalogue and the open state are loaded, so the add button
		// works at once.
		MyVisitSettingActivity settings = VisitSettingsStylistTest.reopen();
		VisitAddProjectActivity add = open(settings, R.id.visit_setting_addProject, VisitAddProjectActivity.class);
		assertEquals("添加项目", ((TextView) add.findViewById(R.id.title_name)).getText().toString());
		assertEquals("到店价", ((TextView) add.findViewById(R.id.dialog_add_project_store_price_titleId)).getText().toString());
		// a custom project: the last entry of the choice
		add.findViewById(R.id.dialog_add_project_chooseBtnId).performClick();
		ListView choice = VisitOrdersStylistTest.listDialog("服务范围");
		// The custom choice is the last adapter entry, so its position is the count minus one.
		int custom = choice.getAdapter().getCount() - 1;
		assertEquals("自定义", text(choice.getAdapter().getView(custom, null, choice), R.id.visit_project_projectNameId));
		choice.performItemClick(null, custom, 0);
		ok(dialog());
		EditText name = (EditText) add.findViewById(R.id.dialog_add_project_nameId);
		// After the custom entry is picked, the name field can be edited; a catalogue entry fills
		// it instead.
		assertTrue(name.isEnabled());
		name.setText("头皮护理");
		((EditText) add.findViewById(R.id.dialog_add_project_serverTimeId)).setText("45");
		// no price yet
		add.findViewById(R.id.dialog_add_package_defineId).performClick();
		// The price check runs on the device: the toast is read right after the click with no
		// wait.
		assertEquals("套餐的价格不能小于0.01元", toast());
		((EditText) add.findViewById(R.id.dialog_add_project_priceId)).setText("99.5");
		((EditText) add.findViewById(R.id.dialog_add_project_store_priceId)).setText("150");
		((EditText) add.findViewById(R.id.dialog_add_project_desId)).setText("舒缓头皮");
		album(add, R.id.addImg, "p1.png", "p2.png");
		// Each picked image adds one child to the thumbnail layout, so two picks give two
		// children.
		assertEquals(2, ((android.view.ViewGroup) add.findViewById(R.id.add_project_imgView_layout)).getChildCount());
		add.findViewById(R.id.dialog_add_package_defineId).performClick();
		waitUntil(() -> "保存成功".equals(toast()));
		// On a successful save the screen sets result code 11, which the settings screen is fed
		// further down.
		assertEquals(11, shadowOf(add).getResultCode());
		Row p = store().first("service_project", x -> x.is("custom_project_name", "头皮护理"));
		assertNotNull(p);
		assertEquals(3, p.integer("huserid"));
		// A custom project is stored with project_id 0, under the logged-in stylist's huserid 3.
		assertEquals(0, p.integer("project_id"));
		assertEquals(99.5, p.dbl("project_price"), 0.001);
		assertEquals(150.0, p.dbl("shop_price"), 0.001);
		assertEquals(45, p.integer("service_duration"));
		List<Object> images = new ArrayList<Object>(p.list("images"));
		assertEquals(2, images.size());
		// The first stored image name resolves to a file held by the stub server, so the images
		// were uploaded, not only named.
		assertNotNull(server().fileOf(String.valueOf(images.get(0))));

		// the list reloads; the new project opens for editing
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 11, null);
		ListView projects = (ListView) settings.findViewById(R.id.visit_setting_projectList);
		// The reloaded list has the two seeded projects plus the new one, which comes third.
		waitUntil(() -> rows(projects) == 3);
		assertEquals("头皮护理", text(row(projects, 2), R.id.item_visit_detail_project));
		projects.performItemClick(row(projects, 2), 2, 0);
		Intent editIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		VisitAddProjectActivity edit = Robolectric.buildActivity(VisitAddProjectActivity.class, editIntent).setup().get();
		assertEquals("项目编辑", ((TextView) edit.findViewById(R.id.title_name)).getText().toString());
		EditText price = (EditText) edit.findViewById(R.id.dialog_add_project_priceId);
		// The edit form opens with the saved price; 99.5 is shown as typed, not as 99.50.
		assertEquals("99.5", price.getText().toString());
		price.setText("120");
		edit.findViewById(R.id.dialog_add_package_defineId).performClick();
		waitUntil(() -> shadowOf(edit).getResultCode() == 11);
		// p is the same stored row, so reading it again shows the edit was applied in place.
		assertEquals(120.0, p.dbl("project_price"), 0.001);
		// No image was picked while editing, so the image list is unchanged.
		assertEquals(images, p.list("images"));
		// Editing does not insert: the store holds five projects, the seeded ones plus the one
		// added in this test.
		assertEquals(5, store().count("service_project", x -> true));
	}

	@Test
	public void projectsNeedAnImageAndStayTheirOwners() throws IOException {
		login(STYLIST_PHONE, PASSWORD);
		Intent intent = new Intent().putExtra("head_title", "添加项目");
		VisitAddProjectActivity add = Robolectric.buildActivity(VisitAddProjectActivity.class, intent).setup().get();
		add.findViewById(R.id.dialog_add_project_chooseBtnId).performClick();
		ListView choice = VisitOrdersStylistTest.listDialog("服务范围");
		// Position 3 of the scope list is the catalogue's 烫发, so the name is filled in from the
		// catalogue.
		choice.performItemClick(null, 3, 0);   // 烫发 from the catalogue
		ok(dialog());
		assertEquals("烫发", ((EditText) add.findViewById(R.id.dialog_add_project_nameId)).getText().toString());
		((EditText) add.findViewById(R.id.dialog_add_project_priceId)).setText("300");
		((EditText) add.findViewById(R.id.dialog_add_project_serverTimeId)).setText("120");
		add.findViewById(R.id.dialog_add_package_defineId).performClick();
		// Saving with no image is refused on the device before any upload.
		assertEquals("请至少添加一张项目图片", toast());
		album(add, R.id.addImg, "p3.png");
		add.findViewById(R.id.dialog_add_package_defineId).performClick();
		waitUntil(() -> "保存成功".equals(toast()));
		// A catalogue project is stored with that entry's project_id, 4 here, not 0.
		Row p = store().first("service_project", x -> x.is("huserid", 3) && x.is("project_id", 4));
		assertEquals("烫发", p.str("project_name"));
		assertEquals(1, p.list("images").size());
		// another stylist's project cannot be changed through this form
		UserLoginState.cleanUserInfo();
		login("13900000002", PASSWORD);
		// The form is given p's id and an image_addr holding p's stored image, so only ownership
		// separates this save from a valid edit.
		com.lordenor.visit.entity.ServiceProject theirs = new com.lordenor.visit.entity.ServiceProject();
		theirs.id = (int) p.id();
		theirs.project_name = "烫发";
		theirs.image_addr = "[{\"showpic\":\"" + p.list("images").get(0) + "\"}]";
		theirs.shop_price = "0";
		VisitAddProjectActivity other = Robolectric.buildActivity(VisitAddProjectActivity.class,
				new Intent().putExtra("state", 1).putExtra("serviceProject", theirs)).setup().get();
		((EditText) other.findViewById(R.id.dialog_add_project_priceId)).setText("1");
		((EditText) other.findViewById(R.id.dialog_add_project_serverTimeId)).setText("10");
		other.findViewById(R.id.dialog_add_package_defineId).performClick();
		// The server refuses the other stylist's save with a 出错啦 toast, and p keeps its price of
		// 300.
		waitUntil(() -> String.valueOf(toast()).startsWith("出错啦"));
		assertEquals(300.0, p.dbl("project_price"), 0.001);
	}

	@Test
	public void appliesWithThreeImagesAndTheMineTabShowsItPending() throws IOException {
		// PickedImages.install() prepares the image picking that pick() answers below.
		PickedImages.install();
		// NEW_STYLIST_PHONE is a stylist who has not applied yet; the application row checked
		// below has huserid 5.
		login(NEW_STYLIST_PHONE, PASSWORD);
		HomeAcitivity home = mineTab();
		home.findViewById(R.id.project_manage_visit_switchBtn).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_btn2) != null);
		// The second button of the tips dialog starts the application screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_btn2).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(VisitApplicationActivity.class.getName(), next.getComponent().getClassName());
		VisitApplicationActivity apply = Robolectric.buildActivity(VisitApplicationActivity.class, next).setup().get();
		apply.findViewById(R.id.visit_application_submitId).performClick();
		// Checks run in order: the head image is checked first, then the certificate, so picking
		// the head and ID images moves the refusal on to the certificate.
		assertEquals("上传头像不能为空", toast());
		pick(apply, R.id.visit_application_headViewId, "head.png");
		pick(apply, R.id.visit_application_ID1Id, "id.png");
		apply.findViewById(R.id.visit_application_submitId).performClick();
		assertEquals("上传从业证明不能为空", toast());
		pick(apply, R.id.visit_application_Certificate1Id, "certificate.png");
		apply.findViewById(R.id.visit_application_submitId).performClick();
		// The screen finishes right after submitting; the upload goes on in HomeAcitivity, so its
		// toast is awaited afterwards.
		assertTrue(apply.isFinishing());
		waitUntil(() -> "上传成功".equals(toast()));
		// When the upload is done, the shared progress bar reads 100 and is hidden.
		assertEquals(View.GONE, HomeAcitivity.bar.getVisibility());
		assertEquals(100, HomeAcitivity.bar.getProgress());
		Row info = store().first("service_base_info", "huserid", 5);
		assertEquals(1, info.integer("is_apply_come_service"));
		for (String doc : new String[] { "head_image", "id_image", "certificate_image" }) {
			// Each of the three image fields names a file the stub server received.
			assertNotNull(doc, server().fileOf(info.str(doc)));
		}
		home.findViewById(R.id.project_manage_visit_switchBtn).performClick();
		// After applying, the same switch shows the pending-review message instead of starting the
		// application again.
		waitUntil(() -> "您已经申请过开通到家服务了，我们将在三个工作日内为您审核！".equals(dialogMessage()));
	}

	@Test
	public void olderHubListsTheStylistsOrdersAndSettings() {
		login(STYLIST_PHONE, PASSWORD);
		MyVisitActivity hub = Robolectric.buildActivity(MyVisitActivity.class).setup().get();
		// The paid tab of the hub shows stylist 3's two orders: one finished, one waiting for
		// service.
		ListView list = (ListView) fragment(hub, MyVisitPaidFragment.class).getView().findViewById(R.id.xlistview);
		waitUntil(() -> rows(list) == 2);
		assertEquals("交易完成", text(row(list, 0), R.id.visit_order_list_orderStateId));
		View pending = row(list, 1);
		assertEquals("待服务", text(pending, R.id.visit_order_list_orderStateId));
		assertEquals("--洗剪吹(¥88.0)", text(pending, R.id.visit_order_list_projectId));
		// The pending order's button starts the code screen for a result, with type 2 and that
		// order's id 1.
		pending.findViewById(R.id.visit_order_list_payBtnId).performClick();
		Intent check = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(TestCodeActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(2, check.getIntExtra("type", 0));
		assertEquals(1, check.getIntExtra("orderId", 0));
		hub.findViewById(R.id.myreservation_confirm_bt).performClick();
		// The hub's confirm button starts the code screen with type 3 and no order.
		assertEquals(3, shadowOf(hub).getNextStartedActivity().getIntExtra("type", 0));
		// the settings tab
		hub.findViewById(R.id.base_viewpager_title2_layout).performClick();
		View settings = fragment(hub, MyVisitSettingFragment.class).getView();
		waitUntil(() -> "09:00 - 21:00".equals(text(settings, R.id.visit_setting_chooseVisitTime)));
		assertEquals("上门服务已开启", text(settings, R.id.visit_setting_openVisit_tips));
		// a header row, then the two projects
		assertEquals(3, rows((ListView) settings.findViewById(R.id.visit_setting_projectList)));
		// the saved area opens ticked, so adding one keeps it
		settings.findViewById(R.id.visit_setting_visitArea).performClick();
		// 徐汇区 opens already ticked, so ticking 浦東新区 adds it, and the label lists both.
		VisitSettingsStylistTest.tick("上门区域", "浦东新区");
		assertEquals("徐汇区,浦东新区", text(settings, R.id.visit_setting_visitArea));
	}

	@Test
	public void olderHubListsTheCustomersUnpaidOrdersAndAddresses() {
		login(CUSTOMER_PHONE, PASSWORD);
		MyVisitActivity hub = Robolectric.buildActivity(MyVisitActivity.class).setup().get();
		ListView unpaid = (ListView) fragment(hub, MyVisitUnpaidFragment.class).getView().findViewById(R.id.xlistview);
		// Logged in as the customer, the same hub shows unpaid orders first, then paid orders and
		// addresses, two rows each.
		waitUntil(() -> rows(unpaid) == 2);
		hub.findViewById(R.id.base_viewpager_title2_layout).performClick();
		ListView paid = (ListView) fragment(hub, MyVisitPaidFragment.class).getView().findViewById(R.id.xlistview);
		waitUntil(() -> rows(paid) == 2);
		assertEquals("发型师：Tony老师", text(row(paid, 0), R.id.visit_order_list_nameId));
		View addresses = fragment(hub, MyVisitAddressFragment.class).getView();
		ListView addressList = findList(addresses);
		waitUntil(() -> rows(addressList) == 2);
	}
}
