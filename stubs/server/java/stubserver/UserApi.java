// Backend replacement (stubs/server): people: profile editing, follows (fans, following,
// recommendations), private messages, the stylist's and member's home pages (new and old),
// reviews of a stylist, "my" lists (my shows, favourite shows, my videos, favourite videos,
// someone's videos, likes received, comments given and received, gifts), score and balance
// (including the score recharge), and friend requests.
//
// Tables owned here (fields beyond these are free):
//   follow          user_id (follower), to_user_id (followed), createtime; one row per pair
//   message         userid (from), touserid (to), content (emoji as <-name->), createtime,
//                   is_read (0/1: the receiver has fetched it)
//   friend_request  userid (asker), touserid, send_valida_info, status (0 pending, 1 friends),
//                   createtime
//   recharge_log    userid, score_num (points bought), score_money (yuan), createtime
//   hairstyle_comment  a review of a stylist (pre-buy/in-store): user_id, hairstyle_id, shop_id,
//                   content, comment_level, images[] (absolute URLs), is_effect, createtime
// Read here: user (Users), star_show / show_comment / show_vote / show_collect / gift (ShowApi),
// video / video_praise / video_collect (VideoApi), stylist_package (hairstyle_id, package_name,
// package_desc, package_price, valida_start_time, valida_end_time), shop (StartApi).
// Points: updateUser's first completion of a profile adds "editInfoPoints" (setting, default 10)
// through Users.addScore; rechargeScore adds the points bought.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserApi implements Api {

	@Override
	public void register(Server s) {
		s.on("updateUser.do", this::updateUser);
		s.on("addFollow.do", this::addFollow);
		s.on("cancelFollow.do", this::cancelFollow);
		s.on("queryFansList.do", this::queryFansList);
		s.on("queryFollowList.do", this::queryFollowList);
		s.on("queryRecommendFollowList.do", this::queryRecommendFollowList);
		s.on("getLastMessageByUser.do", this::getLastMessageByUser);
		s.on("getMessageListByUser.do", this::getMessageListByUser);
		s.on("sendMessage.do", this::sendMessage);
		s.on("hairstylePageHomeNew.do", this::hairstylePageHomeNew);
		s.on("customerPageHomeNew.do", this::customerPageHomeNew);
		s.on("customerHomePage.do", this::customerHomePage);
		s.on("hairStyleDetail.do", this::hairStyleDetail);
		s.on("getTaCommentList.do", this::getTaCommentList);
		s.on("getMyHairStarShow.do", this::getMyHairStarShow);
		s.on("getMyHairStarShowRelate.do", this::getMyHairStarShowRelate);
		s.on("getMyHairStarShowByCustom.do", this::getMyHairStarShowByCustom);
		s.on("getMyHairStarShowByHairStyle.do", this::getMyHairStarShowByHairStyle);
		s.on("getMyVideo.do", this::getMyVideo);
		s.on("getMyVideoCollect.do", this::getMyVideoCollect);
		s.on("getTaVideoList.do", this::getTaVideoList);
		s.on("getMyStarShowReceivePraise.do", this::getMyStarShowReceivePraise);
		s.on("getMyVideoReceivePraise.do", this::getMyVideoReceivePraise);
		s.on("queryMyComment.do", this::queryMyComment);
		s.on("getMyComment.do", this::getMyComment);
		s.on("getToMyComment.do", this::getToMyComment);
		s.on("queryMyGift.do", this::queryMyGift);
		s.on("getUserGiftList.do", this::getUserGiftList);
		s.on("getUserCurrentScore.do", this::getUserCurrentScore);
		s.on("getUserCurrentBalance.do", this::getUserCurrentBalance);
		s.on("rechargeScore.do", this::rechargeScore);
		s.on("isExistAddUserFriendvalida.do", this::isExistAddUserFriendvalida);
		s.on("addUserFriendvalida.do", this::addUserFriendvalida);
	}

	// ---------------------------------------------------------------- profile

	/**
	 * Saves the profile form. rc 1 = no such user or no nickname. isEditInfo "0" = the first
	 * completion (points added), "1" afterwards.
	 */
	private Object updateUser(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("id"), 1);
		if (r.text("nickname").trim().isEmpty()) {
			return Reply.fail(1, "nickname is required");
		}
		for (String k : new String[] { "nickname", "realname", "sex", "tel", "birthday", "provinceid", "cityid", "areaid",
				"fxs_desc", "u_signa" }) {
			// the form sends "0" for the text fields the user's type does not fill
			boolean unfilled = (k.equals("realname") || k.equals("fxs_desc") || k.equals("u_signa")) && r.text(k).equals("0");
			if (r.has(k) && !unfilled) {
				u.put(k, r.text(k).trim());
			}
		}
		String edited = "1";
		if (!u.is("edited_once", 1)) {
			edited = "0";
			u.put("edited_once", 1);
			Users.addScore(s, u, Util.toLong(s.setting("editInfoPoints", "10"), 10), "profile completed");
		}
		return Reply.ok("isEditInfo", edited);
	}

	// ---------------------------------------------------------------- follows

	static boolean follows(Store s, Object from, Object to) {
		return s.first("follow", f -> f.is("user_id", from) && f.is("to_user_id", to)) != null;
	}

	static int fansCount(Store s, Object id) {
		return s.count("follow", f -> f.is("to_user_id", id));
	}

	static int followCount(Store s, Object id) {
		return s.count("follow", f -> f.is("user_id", id));
	}

	/** Follows to_user_id (once; again is no change). rc 1 = unknown user, 2 = following oneself. */
	private Object addFollow(Request r) {
		Store s = r.store();
		Row from = Users.need(s, r.get("videoBean.user_id"), 1);
		Row to = Users.need(s, r.get("videoBean.to_user_id"), 1);
		if (from.id() == to.id()) {
			return Reply.fail(2, "cannot follow oneself");
		}
		if (!follows(s, from.id(), to.id())) {
			s.insert("follow", Row.of("user_id", from.id(), "to_user_id", to.id(), "createtime", Util.now()));
		}
		return Reply.ok("fansCount", fansCount(s, to.id()));
	}

	private Object cancelFollow(Request r) {
		Store s = r.store();
		final long from = r.number("videoBean.user_id", 0);
		final long to = r.number("videoBean.to_user_id", 0);
		s.delete("follow", f -> f.is("user_id", from) && f.is("to_user_id", to));
		return Reply.ok("fansCount", fansCount(s, to));
	}

	/** The client's MyFans / Recommend row for user u seen by viewer. */
	private static Row fanView(Store s, Row u, long viewer) {
		int follow = follows(s, viewer, u.id()) ? 1 : 0;
		return Row.of("userid", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"),
				"realname", u.str("realname"), "firstcode", "", "userFansCount", fansCount(s, u.id()),
				"u_signa", u.str("u_signa"), "is_fxs", u.lng("is_fxs"), "fxs_desc", u.str("fxs_desc"),
				"isFollow", follow, "is_follow", follow);
	}

	private static boolean nameMatches(Row u, String filter) {
		return filter.isEmpty() || u.str("nickname").contains(filter);
	}

	/** Followers of userid, newest first; isFollow = userid follows them back. */
	private Object queryFansList(Request r) {
		Store s = r.store();
		long me = Users.need(s, r.get("userid"), 1).id();
		String filter = r.text("nickname").trim();
		List<Row> out = new ArrayList<Row>();
		for (Row f : newestFirst(s.where("follow", "to_user_id", me))) {
			Row u = Users.byId(s, f.get("user_id"));
			if (u != null && nameMatches(u, filter)) {
				out.add(fanView(s, u, me));
			}
		}
		return Reply.page(out, r, 15);
	}

	/** Users that userid follows, newest first (is_follow 0, as that screen reads it). */
	private Object queryFollowList(Request r) {
		Store s = r.store();
		long me = Users.need(s, r.get("userid"), 1).id();
		String filter = r.text("nickname").trim();
		List<Row> out = new ArrayList<Row>();
		for (Row f : newestFirst(s.where("follow", "user_id", me))) {
			Row u = Users.byId(s, f.get("to_user_id"));
			if (u != null && nameMatches(u, filter)) {
				// this list's is_follow reads 0 = followed (MyWatcherActivity)
				out.add(fanView(s, u, me).set("is_follow", 0));
			}
		}
		return Reply.page(out, r, 15);
	}

	/**
	 * Users to follow: everyone active but userid and those already followed; stylists first,
	 * then most fans.
	 */
	private Object queryRecommendFollowList(Request r) {
		final Store s = r.store();
		final long me = Users.need(s, r.get("userid"), 1).id();
		String filter = r.text("nickname").trim();
		List<Row> out = new ArrayList<Row>();
		for (Row u : s.table(Users.TABLE)) {
			if (u.id() != me && !u.is("is_effect", 0) && !follows(s, me, u.id()) && nameMatches(u, filter)) {
				out.add(fanView(s, u, me));
			}
		}
		Collections.sort(out, Comparator.comparingLong((Row x) -> -x.lng("is_fxs"))
				.thenComparingLong(x -> -x.lng("userFansCount")).thenComparingLong(x -> x.lng("userid")));
		return Reply.page(out, r, 20);
	}

	// ---------------------------------------------------------------- messages

	/**
	 * One row per conversation of userid, the newest first: touserid = the other user, the last
	 * message, and how many of the other's messages userid has not read.
	 */
	private Object getLastMessageByUser(Request r) {
		Store s = r.store();
		final long me = Users.need(s, r.get("hfxMessagesBean.userid"), 1).id();
		Map<Long, Row> last = new LinkedHashMap<Long, Row>();
		for (Row m : s.where("message", m -> m.is("userid", me) || m.is("touserid", me))) {
			long other = m.is("userid", me) ? m.lng("touserid") : m.lng("userid");
			Row seen = last.get(other);
			if (seen == null || m.id() > seen.id()) {
				last.put(other, m);
			}
		}
		List<Row> out = new ArrayList<Row>();
		for (Map.Entry<Long, Row> e : last.entrySet()) {
			final long other = e.getKey();
			Row m = e.getValue();
			Row u = Users.byId(s, other);
			Row b = Users.brief(u);
			out.add(Row.of("id", m.id(), "userid", me, "touserid", other, "nickname", b.str("nickname"),
					"head_img", b.str("head_img"), "is_fxs", b.lng("is_fxs"), "content", m.str("content"),
					"createtime", m.str("createtime"), "timeSpaceDesc", Util.timeSpaceDesc(m.get("createtime")),
					"noReadCount", s.count("message", x -> x.is("userid", other) && x.is("touserid", me) && x.is("is_read", 0))));
		}
		Collections.sort(out, Comparator.comparingLong((Row x) -> -x.id()));
		return Reply.ok("messageList", out);
	}

	/**
	 * The messages between userid and touserid with id above maxId, oldest first; those sent to
	 * userid become read.
	 */
	private Object getMessageListByUser(Request r) {
		Store s = r.store();
		final long me = Users.need(s, r.get("hfxMessagesBean.userid"), 1).id();
		final long other = r.number("hfxMessagesBean.touserid", 0);
		final long maxId = r.number("hfxMessagesBean.maxId", 0);
		List<Row> out = new ArrayList<Row>();
		List<Row> rows = s.where("message", m -> m.id() > maxId
				&& ((m.is("userid", me) && m.is("touserid", other)) || (m.is("userid", other) && m.is("touserid", me))));
		Collections.sort(rows, Comparator.comparingLong(Row::id));
		for (Row m : rows) {
			if (m.is("touserid", me)) {
				m.put("is_read", 1);
			}
			out.add(Row.of("id", m.id(), "content", m.str("content"), "createtime", m.str("createtime"),
					"userid", m.lng("userid"), "touserid", m.lng("touserid"), "isOk", 0));
		}
		return Reply.ok("messageList", out);
	}

	/** Stores a message, unread for the receiver. rc 1 = unknown user, 2 = empty content. */
	private Object sendMessage(Request r) {
		Store s = r.store();
		Row from = Users.need(s, r.get("hfxMessagesBean.userid"), 1);
		Row to = Users.need(s, r.get("hfxMessagesBean.touserid"), 1);
		String content = r.text("hfxMessagesBean.content");
		if (content.trim().isEmpty()) {
			return Reply.fail(2, "empty message");
		}
		Row m = s.insert("message", Row.of("userid", from.id(), "touserid", to.id(), "content", content,
				"createtime", Util.now(), "is_read", 0));
		return Reply.ok("id", m.id());
	}

	// ---------------------------------------------------------------- home pages

	private static int praiseReceived(Store s, long id) {
		return s.count("show_vote", v -> v.is("touserid", id)) + s.count("video_praise", v -> v.is("issueUserId", id));
	}

	private static int giftsReceived(Store s, long id) {
		return s.count("gift", g -> g.is("touserid", id));
	}

	/** The stylist's home page seen by userid (0 = nobody). */
	private Object hairstylePageHomeNew(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("id"), 1);
		long id = u.id();
		long viewer = r.number("userid", 0);
		Row shop = s.get("shop", u.get("shop_id"));
		Row info = new Row();
		info.put("id", Util.text(id));
		for (String k : new String[] { "head_img", "is_reserve", "cityid", "nickname", "sex", "fxs_desc", "fxs_verify", "userjob" }) {
			info.put(k, u.str(k));
		}
		info.put("mobile", u.str("tel").isEmpty() ? u.str("username") : u.str("tel"));
		info.put("shopid", shop == null ? "0" : Util.text(shop.id()));
		info.put("shopname", shop == null ? u.str("fxs_store") : shop.str("shopname"));
		info.put("address", shop == null ? "" : shop.str("address"));
		info.put("isFollow", follows(s, viewer, id) ? "1" : "0");
		info.put("fansCount", Util.text(fansCount(s, id)));
		info.put("followCount", Util.text(followCount(s, id)));
		info.put("praise_num", Util.text(praiseReceived(s, id)));
		info.put("gift_num", Util.text(giftsReceived(s, id)));
		List<Row> packages = new ArrayList<Row>();
		for (Row p : s.where("stylist_package", "hairstyle_id", id)) {
			packages.add(Row.of("id", p.id(), "package_name", p.str("package_name"), "package_desc", p.str("package_desc"),
					"package_price", p.dbl("package_price"), "valida_start_time", p.str("valida_start_time"),
					"valida_end_time", p.str("valida_end_time"), "hairstyle_id", Util.text(id)));
		}
		Row out = Reply.ok("hairStyleInfo", info);
		out.put("packageList", packages.isEmpty() ? null : packages);
		out.put("starCount", Util.text(shows(s, id).size()));
		out.put("commentCount", Util.text(reviews(s, id).size()));
		out.put("videoCount", Util.text(s.count("video", v -> v.is("issueUserId", id))));
		return out;
	}

	/** A member's home page seen by userid (0 = nobody). */
	private Object customerPageHomeNew(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("id"), 1);
		long id = u.id();
		long viewer = r.number("userid", 0);
		Row info = new Row();
		info.put("id", Util.text(id));
		for (String k : new String[] { "head_img", "cityid", "latitude", "longitude", "u_signa", "nickname", "sex" }) {
			info.put(k, u.str(k));
		}
		info.put("fansCount", Util.text(fansCount(s, id)));
		info.put("followCount", Util.text(followCount(s, id)));
		info.put("praise_num", Util.text(praiseReceived(s, id)));
		info.put("gift_num", Util.text(giftsReceived(s, id)));
		info.put("isFollow", follows(s, viewer, id) ? "1" : "0");
		Row out = Reply.ok("userInfo", info);
		out.put("videoCount", Util.text(s.count("video", v -> v.is("issueUserId", id))));
		return out;
	}

	/** The old member page: the user's fields at the top level, gifts received, a page of shows. */
	private Object customerHomePage(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("id"), 1);
		final long id = u.id();
		Row out = Reply.ok();
		out.put("id", Util.text(id));
		for (String k : new String[] { "nickname", "sex", "u_signa", "provinceid", "cityid", "areaid", "head_img",
				"longitude", "latitude", "birthday" }) {
			out.put(k, u.str(k));
		}
		out.put("rose", Util.text(s.count("gift", g -> g.is("touserid", id) && g.is("score_souce", 2))));
		out.put("bomb", Util.text(s.count("gift", g -> g.is("touserid", id) && g.is("score_souce", 3))));
		List<Row> list = shows(s, id);
		out.put("starList", Reply.slice(list, r.pageNo(), r.pageSize(12)));
		out.put("totalcount", list.size());
		return out;
	}

	/** The old stylist page: hairStyleInfo (FXSDetail) and the stylist's shows. */
	private Object hairStyleDetail(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("id"), 1);
		Row shop = s.get("shop", u.get("shop_id"));
		Row info = new Row();
		info.put("id", Util.text(u.id()));
		for (String k : new String[] { "fxs_verify", "userjob", "is_reserve", "fxs_desc", "provinceid", "cityid", "realname",
				"sex", "nickname", "head_img" }) {
			info.put(k, u.str(k));
		}
		info.put("mobile", u.str("tel").isEmpty() ? u.str("username") : u.str("tel"));
		info.put("shopid", shop == null ? "0" : Util.text(shop.id()));
		info.put("shopname", shop == null ? u.str("fxs_store") : shop.str("shopname"));
		info.put("address", shop == null ? "" : shop.str("address"));
		return Reply.ok("hairStyleInfo", info, "starList", shows(s, u.id()));
	}

	// ---------------------------------------------------------------- reviews of a stylist

	private static List<Row> reviews(Store s, final long stylist) {
		return newestFirst(s.where("hairstyle_comment", c -> c.is("hairstyle_id", stylist) && !c.is("is_effect", 0)));
	}

	/** Reviews of the stylist userid, newest first (HairSytlistComment). */
	private Object getTaCommentList(Request r) {
		Store s = r.store();
		long id = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row c : reviews(s, id)) {
			Row b = Users.brief(Users.byId(s, c.get("user_id")));
			List<Object> images = c.list("images");
			out.add(Row.of("id", c.id(), "image_addr", Reply.showFiles(images), "compshowpic", Reply.showFiles(images),
					"hairstyle_id", id, "nickname", b.str("nickname"), "shop_id", c.lng("shop_id"), "user_id", c.lng("user_id"),
					"head_img", b.str("head_img"), "content", c.str("content"), "timeSpaceDesc", Util.timeSpaceDesc(c.get("createtime")),
					"createtime", c.str("createtime"), "is_effect", 1, "is_fxs", b.lng("is_fxs"), "comment_level", c.lng("comment_level")));
		}
		return Reply.page(out, r, 15);
	}

	// ---------------------------------------------------------------- shows

	/** The client's StarShow2 of a star_show row (author's nickname and head_img joined). */
	static Row showView(Store s, Row sh) {
		Row b = Users.brief(Users.byId(s, sh.get("user_id")));
		Row v = new Row();
		v.put("id", sh.id());
		v.put("user_id", sh.lng("user_id"));
		for (String k : new String[] { "sex", "face", "hairquality", "haircurls", "hairtype", "hairstyle", "hairnum", "is_effect",
				"showtype", "rose_count", "piao_count", "dp_count", "bomb_count", "is_recommend", "cityid", "imageHeight",
				"imageWidth", "compImageHeight", "compImageWidth" }) {
			v.put(k, sh.lng(k));
		}
		v.put("createtime", sh.str("createtime"));
		v.put("username", b.str("nickname"));
		v.put("showsalog", sh.str("showsalog"));
		v.put("content", sh.str("content"));
		v.put("fxs", sh.str("fxs"));
		v.put("head_img", b.str("head_img"));
		v.put("nickname", b.str("nickname"));
		List<Object> images = sh.list("images");
		v.put("showpic", images.isEmpty() ? "" : Util.text(images.get(0)));
		v.put("showpicfile", Reply.showFiles(images));
		v.put("compshowpic", sh.str("compshowpic").isEmpty() ? v.str("showpic") : sh.str("compshowpic"));
		v.put("location_lat", sh.str("location_lat"));
		v.put("location_lng", sh.str("location_lng"));
		return v;
	}

	/** Shown shows issued by the user, newest first. */
	static List<Row> shows(Store s, final long userId) {
		List<Row> out = new ArrayList<Row>();
		for (Row sh : newestFirst(s.where("star_show", x -> x.is("user_id", userId) && !x.is("is_effect", 0)))) {
			out.add(showView(s, sh));
		}
		return out;
	}

	private Object getMyHairStarShow(Request r) {
		return Reply.page(shows(r.store(), r.number("userid", 0)), r, 10);
	}

	/** Shows userid voted for (queryType 1) or collected (6), the latest first. */
	private Object getMyHairStarShowRelate(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		String table = r.number("queryType", 6) == 1 ? "show_vote" : "show_collect";
		List<Row> out = new ArrayList<Row>();
		for (Row link : newestFirst(s.where(table, "user_id", me))) {
			Row sh = s.get("star_show", link.get("show_id"));
			if (sh != null && !sh.is("is_effect", 0)) {
				out.add(showView(s, sh));
			}
		}
		return Reply.page(out, r, 15);
	}

	/** Shows posted by customers tagging stylist userid. */
	private Object getMyHairStarShowByCustom(Request r) {
		final Store s = r.store();
		final String me = r.text("userid");
		List<Row> out = new ArrayList<Row>();
		for (Row sh : newestFirst(s.where("star_show", x -> x.is("fxs", me) && !x.is("user_id", me) && !x.is("is_effect", 0)
				&& !Users.isStylist(Users.byId(s, x.get("user_id")))))) {
			out.add(showView(s, sh));
		}
		return Reply.page(out, r, 10);
	}

	/** Shows posted by stylists about customer userid: shows by stylists the customer voted for or collected. */
	private Object getMyHairStarShowByHairStyle(Request r) {
		final Store s = r.store();
		final long me = r.number("userid", 0);
		final Set<Long> ids = new HashSet<Long>();
		for (Row x : s.where("show_vote", "user_id", me)) {
			ids.add(x.lng("show_id"));
		}
		for (Row x : s.where("show_collect", "user_id", me)) {
			ids.add(x.lng("show_id"));
		}
		List<Row> out = new ArrayList<Row>();
		for (Row sh : newestFirst(s.where("star_show", x -> ids.contains(x.id()) && !x.is("is_effect", 0)
				&& Users.isStylist(Users.byId(s, x.get("user_id")))))) {
			out.add(showView(s, sh));
		}
		return Reply.page(out, r, 10);
	}

	// ---------------------------------------------------------------- videos

	private static List<Row> videosBy(Store s, final long userId) {
		List<Row> out = new ArrayList<Row>();
		for (Row v : newestFirst(s.where("video", "issueUserId", userId))) {
			out.add(VideoApi.view(s, v));
		}
		return out;
	}

	private Object getMyVideo(Request r) {
		return Reply.page(videosBy(r.store(), r.number("videoBean.user_id", 0)), r, 15);
	}

	private Object getTaVideoList(Request r) {
		return Reply.page(videosBy(r.store(), r.number("videoBean.issueUserId", 0)), r, 15);
	}

	/** Videos the user collected, the latest collected first. */
	private Object getMyVideoCollect(Request r) {
		Store s = r.store();
		long me = r.number("videoBean.user_id", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row c : newestFirst(s.where("video_collect", "user_id", me))) {
			Row v = s.get("video", c.get("video_id"));
			if (v != null) {
				out.add(VideoApi.view(s, v));
			}
		}
		return Reply.page(out, r, 15);
	}

	// ---------------------------------------------------------------- likes and comments received

	/** Votes others gave userid's shows (Zan with starshowid), newest first. */
	private Object getMyStarShowReceivePraise(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row v : newestFirst(s.where("show_vote", x -> x.is("touserid", me) && !x.is("user_id", me)))) {
			Row b = Users.brief(Users.byId(s, v.get("user_id")));
			Row sh = s.get("star_show", v.get("show_id"));
			out.add(Row.of("nickname", b.str("nickname"), "head_img", b.str("head_img"), "video_id", 0,
					"starshowid", v.lng("show_id"), "video_desc", sh == null ? "" : sh.str("content"),
					"createtime", v.str("createtime"), "user_id", b.lng("userid"),
					"timeSpaceDesc", Util.timeSpaceDesc(v.get("createtime")), "is_fxs", b.lng("is_fxs")));
		}
		return Reply.page(out, r, 15);
	}

	/**
	 * Likes others gave the user's videos, newest first; each row has both the Zan and the
	 * Mycomment fields.
	 */
	private Object getMyVideoReceivePraise(Request r) {
		Store s = r.store();
		final long me = r.number("videoBean.user_id", 0);
		Row owner = Users.brief(Users.byId(s, me));
		List<Row> out = new ArrayList<Row>();
		for (Row p : newestFirst(s.where("video_praise", x -> x.is("issueUserId", me) && !x.is("user_id", me)))) {
			Row b = Users.brief(Users.byId(s, p.get("user_id")));
			Row v = s.get("video", p.get("video_id"));
			String when = Util.timeSpaceDesc(p.get("createtime"));
			out.add(Row.of("id", p.id(), "nickname", b.str("nickname"), "head_img", b.str("head_img"),
					"video_id", p.lng("video_id"), "starshowid", 0, "video_desc", v == null ? "" : v.str("video_desc"),
					"createtime", p.str("createtime"), "user_id", b.lng("userid"), "timeSpaceDesc", when, "is_fxs", b.lng("is_fxs"),
					"commentUserId", b.lng("userid"), "comment_object_type", "4", "issueUserId", me,
					"issueUserheadImg", owner.str("head_img"), "issueUserNickname", owner.str("nickname"),
					"busine_id", p.lng("video_id"), "commentUserIsFxs", b.lng("is_fxs"), "commentUserNickname", b.str("nickname"),
					"issueUserIsFxs", owner.lng("is_fxs"), "commentUserheadImg", b.str("head_img"), "content", ""));
		}
		return Reply.page(out, r, 15);
	}

	/** A Mycomment row: commenter c on content (type "1" show, "4" video) busine owned by owner. */
	private static Row mycomment(Store s, long id, Object commenter, Object owner, String type, long busine, String content,
			Object createtime) {
		Row c = Users.brief(Users.byId(s, commenter));
		Row o = Users.brief(Users.byId(s, owner));
		return Row.of("id", id, "commentUserId", c.lng("userid"), "comment_object_type", type, "issueUserId", o.lng("userid"),
				"issueUserheadImg", o.str("head_img"), "issueUserNickname", o.str("nickname"), "busine_id", busine,
				"commentUserIsFxs", c.lng("is_fxs"), "commentUserNickname", c.str("nickname"), "issueUserIsFxs", o.lng("is_fxs"),
				"commentUserheadImg", c.str("head_img"), "content", content, "createtime", Util.text(createtime),
				"timeSpaceDesc", Util.timeSpaceDesc(createtime));
	}

	/** Comments userid wrote or received, on shows and videos, newest first. */
	private Object queryMyComment(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row c : s.where("show_comment", x -> x.is("user_id", me) || x.is("touserid", me))) {
			Row sh = s.get("star_show", c.get("show_id"));
			out.add(mycomment(s, c.id(), c.get("user_id"), sh == null ? c.get("touserid") : sh.get("user_id"), "1",
					c.lng("show_id"), c.str("content"), c.get("createtime")));
		}
		for (Row c : s.table("video_comment")) {
			Row v = s.get("video", c.get("video_id"));
			if (v != null && (c.is("comment_user_id", me) || v.is("issueUserId", me))) {
				out.add(mycomment(s, c.id(), c.get("comment_user_id"), v.get("issueUserId"), "4", v.id(), c.str("content"),
						c.get("createtime")));
			}
		}
		Collections.sort(out, Comparator.comparing((Row x) -> x.str("createtime")).reversed());
		return Reply.page(out, r, 15);
	}

	/** The client's Comment (user): a show comment with the show's first picture. */
	private static Row commentView(Store s, Row c) {
		Row b = Users.brief(Users.byId(s, c.get("user_id")));
		Row sh = s.get("star_show", c.get("show_id"));
		String pic = "";
		if (sh != null) {
			pic = sh.str("compshowpic");
			if (pic.isEmpty() && !sh.list("images").isEmpty()) {
				pic = Util.text(sh.list("images").get(0));
			}
		}
		return Row.of("id", c.id(), "comment_id", c.id(), "userid", b.lng("userid"), "user_id", b.lng("userid"),
				"username", b.str("nickname"), "user_name", b.str("nickname"), "nickname", b.str("nickname"),
				"content", c.str("content"), "catid", 0, "createtime", c.str("createtime"), "head_img", b.str("head_img"),
				"showid", c.lng("show_id"), "showpic", pic, "is_effect", 1, "is_fxs", b.lng("is_fxs"), "pid", 0,
				"modelname", "");
	}

	/** Comments userid wrote on shows, newest first. */
	private Object getMyComment(Request r) {
		Store s = r.store();
		long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row c : newestFirst(s.where("show_comment", "user_id", me))) {
			out.add(commentView(s, c));
		}
		return Reply.page(out, r, 15);
	}

	/** Comments others wrote on userid's shows, newest first. */
	private Object getToMyComment(Request r) {
		final Store s = r.store();
		final long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row c : newestFirst(s.where("show_comment", x -> !x.is("user_id", me) && ownerOfShow(s, x.get("show_id")) == me))) {
			out.add(commentView(s, c));
		}
		return Reply.page(out, r, 15);
	}

	private static long ownerOfShow(Store s, Object showId) {
		Row sh = s.get("star_show", showId);
		return sh == null ? -1 : sh.lng("user_id");
	}

	// ---------------------------------------------------------------- gifts

	/** Gifts on userid's content and gifts userid sent (MyGift), newest first. */
	private Object queryMyGift(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row g : newestFirst(s.where("gift", x -> x.is("touserid", me) || x.is("userid", me)))) {
			Row from = Users.brief(Users.byId(s, g.get("userid")));
			Row to = Users.brief(Users.byId(s, g.get("touserid")));
			out.add(Row.of("send_gift_user_id", from.lng("userid"), "sendUserheadImg", from.str("head_img"),
					"sendUserNickname", from.str("nickname"), "contentType", g.lng("contentType") == 0 ? 1 : g.lng("contentType"),
					"issueUserId", to.lng("userid"), "issueUserheadImg", to.str("head_img"), "issueUserNickname", to.str("nickname"),
					"busine_id", g.lng("busine_id"), "createtime", g.str("createtime"), "timeSpaceDesc", Util.timeSpaceDesc(g.get("createtime")),
					"giftType", g.lng("score_souce"), "sendUserIsFxs", from.lng("is_fxs"), "issueUserIsFxs", to.lng("is_fxs")));
		}
		return Reply.page(out, r, 15);
	}

	/** Gifts received (queryType 1; the sender shown) or sent (2; the receiver shown), newest first. */
	private Object getUserGiftList(Request r) {
		Store s = r.store();
		final long me = r.number("giftBean.userid", 0);
		final boolean received = r.number("giftBean.queryType", 1) != 2;
		List<Row> out = new ArrayList<Row>();
		for (Row g : newestFirst(s.where("gift", received ? "touserid" : "userid", me))) {
			Row other = Users.byId(s, g.get(received ? "userid" : "touserid"));
			Row b = Users.brief(other);
			out.add(Row.of("userid", b.lng("userid"), "score_souce", g.lng("score_souce"), "createtime", g.str("createtime"),
					"nickname", b.str("nickname"), "head_img", b.str("head_img"), "is_fxs", b.lng("is_fxs"),
					"realname", other == null ? "" : other.str("realname"), "fxs_desc", other == null ? "" : other.str("fxs_desc")));
		}
		return Reply.page(out, r, 10);
	}

	// ---------------------------------------------------------------- score and balance

	private Object getUserCurrentScore(Request r) {
		Row u = Users.need(r.store(), r.get("id"), 1);
		return Reply.ok("currentScore", u.lng("score"));
	}

	private Object getUserCurrentBalance(Request r) {
		Row u = Users.need(r.store(), r.get("id"), 1);
		return Reply.ok("balance", Util.money(u.dbl("balance")));
	}

	/** Credits the points bought (after the payment). rc 1 = unknown user, 2 = no points. */
	private Object rechargeScore(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("giftBean.userid"), 1);
		long points = r.number("giftBean.score_num", 0);
		if (points <= 0) {
			return Reply.fail(2, "score_num must be positive");
		}
		Users.addScore(s, u, points, "recharge");
		s.insert("recharge_log", Row.of("userid", u.id(), "score_num", points, "score_money", r.decimal("giftBean.score_money", 0),
				"createtime", Util.now()));
		return Reply.ok("currentScore", u.lng("score"));
	}

	// ---------------------------------------------------------------- friend requests

	private static Row friendRequest(Store s, final long a, final long b) {
		return s.first("friend_request", f -> (f.is("userid", a) && f.is("touserid", b))
				|| (f.is("status", 1) && f.is("userid", b) && f.is("touserid", a)));
	}

	/** Success when userid may ask touserid; rc 2 = already asked or friends, 1 = unknown user or oneself. */
	private Object isExistAddUserFriendvalida(Request r) {
		Store s = r.store();
		long me = Users.need(s, r.get("userid"), 1).id();
		long to = Users.need(s, r.get("touserid"), 1).id();
		if (me == to) {
			return Reply.fail(1, "cannot befriend oneself");
		}
		return friendRequest(s, me, to) != null ? Reply.fail(2, "already asked or friends") : Reply.ok();
	}

	/** Keeps a pending friend request. rc 2 = already asked or friends. */
	private Object addUserFriendvalida(Request r) {
		Store s = r.store();
		long me = Users.need(s, r.get("userid"), 1).id();
		long to = Users.need(s, r.get("touserid"), 1).id();
		if (me == to) {
			return Reply.fail(1, "cannot befriend oneself");
		}
		if (friendRequest(s, me, to) != null) {
			return Reply.fail(2, "already asked or friends");
		}
		s.insert("friend_request", Row.of("userid", me, "touserid", to, "send_valida_info", r.text("send_valida_info"),
				"status", 0, "createtime", Util.now()));
		return Reply.ok();
	}

	// ---------------------------------------------------------------- helpers

	/** Rows by createtime, newest first, then the highest id first. */
	static List<Row> newestFirst(List<Row> rows) {
		List<Row> l = new ArrayList<Row>(rows);
		Collections.sort(l, Comparator.comparing((Row x) -> x.str("createtime")).thenComparingLong(Row::id).reversed());
		return l;
	}
}
