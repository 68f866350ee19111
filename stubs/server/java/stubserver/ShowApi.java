// Backend replacement (stubs/server): the star-show ("秀吧") endpoints: the show feed and its
// filters, show detail, comments and replies, votes and collects, gifts (score moved from sender to
// the receiver the client names), publishing a show, the stylist ranking, votes on my shows, and
// the pickers of the publish screen (stylists, friends, packages).
//
// Tables owned here (other groups may read them; fields beyond these are free):
//   star_show     id, user_id (issuer), fxs (tagged stylist id, text), packageId, cityid (text),
//                 sex (1/2), face, hairquality, hairnum, haircurls, hairstyle (0..6, client array
//                 index), hairtype, showtype, showsalog, content, location_lng, location_lat,
//                 is_effect (1 shown), is_recommend, createtime, images (list of absolute URLs),
//                 compshowpic (thumbnail URL), imageWidth, imageHeight, compImageWidth,
//                 compImageHeight, piao_count (votes), dp_count (comments), rose_count,
//                 bomb_count, views. ShowApi.view(store, row) gives the client's StarShow2.
//   show_comment  id, show_id, user_id (author), touserid (show issuer), content, modelType,
//                 comment_level, envir_level, createtime, replyCount
//   show_reply    id, starshowId, commentId, replyUserId, toReplyUserId, replyContent, createtime
//   show_vote     id, show_id, user_id (voter), touserid (show issuer), createtime; one per
//                 user and show (addCommentNum commentType 1)
//   show_collect  id, show_id, user_id (collector), touserid (show issuer), createtime
//                 (addCommentNum commentType 6); "my favourites" = show_collect where user_id
//   gift          id, userid (sender), touserid (receiver), contentType (1 show, 2 video),
//                 busine_id (show or video id), score_souce (2 rose, 3 bomb), score_num (points
//                 moved), score_money, createtime
// Also read: user (Users), follow (user_id -> to_user_id), video (gift_num on addVideoGift),
// service_order (customer_id, hairstyle_id), stylist_package (id, hairstyle_id, package_name,
// package_desc, package_price, valida_start_time, valida_end_time), friend_request (status 1).
// Elsewhere: follows (addFollow/cancelFollow), score (getUserCurrentScore), "my shows" and
// getMyHairStarShowRelate (my votes / favourites) are UserApi's.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ShowApi implements Api {

	public static final String SHOWS = "star_show";
	/** Pre-buy packages of stylists (read only here): id, hairstyle_id, package_name, ... */
	static final String PACKAGES = "stylist_package";

	@Override
	public void register(Server s) {
		s.on("hairStarShowList.do", this::showList);
		s.on("hairStarShowDetail.do", this::showDetail);
		s.on("deleteHairStarShow.do", this::deleteShow);
		s.on("addHairStarShow.do", this::addShow);
		s.on("getStarShowComment.do", this::comments);
		s.on("addComment.do", this::addComment);
		s.on("deleteComment.do", this::deleteComment);
		s.on("getReplyPageList.do", this::replies);
		s.on("addReply.do", this::addReply);
		s.on("addCommentNum.do", this::addCommentNum);
		s.on("isExistVote.do", r -> Reply.ok("isExistVote", has(r, "show_vote") ? "1" : "0"));
		s.on("isExistCollectStartShow.do", r -> Reply.ok("isExistCollect", has(r, "show_collect") ? "1" : "0"));
		s.on("getToMyHairStarShow.do", this::toMyVoted);
		s.on("sendGift.do", this::sendGift);
		s.on("addVideoGift.do", this::addVideoGift);
		s.on("queryTopUser.do", this::topUsers);
		s.on("getHairstylistByUser.do", this::stylistsOfUser);
		s.on("getPreBuy.do", this::packagesOf);
		s.on("queryFriendList.do", this::friends);
	}

	// ---------------------------------------------------------------- shared views

	/** Newest first (createtime, then id). */
	static final Comparator<Row> NEWEST = Comparator.comparing((Row r) -> r.str("createtime"))
			.thenComparingLong(Row::id).reversed();

	/** The client's StarShow2 for a star_show row (issuer's name and avatar joined). */
	public static Row view(Store s, Row v) {
		Row u = Users.byId(s, v.get("user_id"));
		Row r = new Row();
		r.put("id", v.id());
		for (String k : new String[] { "user_id", "sex", "face", "hairquality", "haircurls", "hairtype", "hairstyle",
				"hairnum", "is_effect", "showtype", "rose_count", "piao_count", "dp_count", "bomb_count", "is_recommend",
				"cityid", "imageHeight", "imageWidth", "compImageHeight", "compImageWidth" }) {
			r.put(k, v.lng(k));
		}
		for (String k : new String[] { "createtime", "showsalog", "content", "fxs", "location_lat", "location_lng",
				"compshowpic" }) {
			r.put(k, v.str(k));
		}
		r.put("username", u == null ? "" : u.str("username"));
		r.put("nickname", u == null ? "" : u.str("nickname"));
		r.put("head_img", u == null ? "" : u.str("head_img"));
		List<Object> images = v.list("images");
		r.put("showpic", images.isEmpty() ? "" : Util.text(images.get(0)));
		r.put("showpicfile", Reply.showFiles(images));
		return r;
	}

	static List<Row> views(Store s, List<Row> rows) {
		List<Row> out = new ArrayList<Row>();
		for (Row v : rows) {
			out.add(view(s, v));
		}
		return out;
	}

	static Row needShow(Store s, Object id) {
		Row v = s.get(SHOWS, id);
		if (v == null) {
			throw Reply.failure(2, "no such show " + Util.text(id));
		}
		return v;
	}

	private static void bump(Row row, String key, long delta) {
		row.put(key, Math.max(0, row.lng(key) + delta));
	}

	// ---------------------------------------------------------------- feed

	/**
	 * queryType 1 one city (cityid, "0"/"" = all), 2 nearest to location_x (lng) / location_y
	 * (lat), 3 most votes, 5 newest (default), 6 filter: hairtype, hairstyle ("0" = any),
	 * queryTimeType (1 all, 2 today, 3 this week, 4 this month, 5 this year), countType (at least
	 * that many votes, "0" = any), sex; 7 one sex; 8 text in content or showsalog. sex is applied
	 * for 6 and 7 only.
	 */
	private Object showList(Request r) {
		Store s = r.store();
		final int type = r.integer("queryType", 5);
		final String city = r.text("cityid");
		final long sex = r.number("sex", 0);
		final long hairtype = r.number("hairtype", 0);
		final long hairstyle = r.number("hairstyle", 0);
		final int time = r.integer("queryTimeType", 0);
		final long minVotes = r.number("countType", 0);
		final String text = r.text("content");
		final LocalDate today = LocalDate.now();
		List<Row> rows = s.where(SHOWS, v -> {
			if (!v.is("is_effect", 1)) {
				return false;
			}
			if (type == 1 && !city.isEmpty() && !city.equals("0") && !v.is("cityid", city)) {
				return false;
			}
			if ((type == 6 || type == 7) && sex != 0 && !v.is("sex", sex)) {
				return false;
			}
			if (type == 6) {
				if (hairtype != 0 && !v.is("hairtype", hairtype) || hairstyle != 0 && !v.is("hairstyle", hairstyle)
						|| v.lng("piao_count") < minVotes) {
					return false;
				}
				LocalDateTime t = Util.parseTime(v.get("createtime"));
				LocalDate d = t == null ? null : t.toLocalDate();
				if (time >= 2 && time <= 5 && (d == null || d.isBefore(since(today, time)))) {
					return false;
				}
			}
			return type != 8 || text.isEmpty() || v.str("content").contains(text) || v.str("showsalog").contains(text);
		});
		rows.sort(NEWEST);
		if (type == 3) {
			rows.sort(Comparator.comparingLong((Row v) -> v.lng("piao_count")).reversed());
		} else if (type == 2) {
			final String lat = r.text("location_y");
			final String lng = r.text("location_x");
			rows.sort(Comparator.comparingDouble(
					(Row v) -> Util.distanceKm(lat, lng, v.get("location_lat"), v.get("location_lng"))));
		}
		return Reply.page(views(s, rows), r, 20);
	}

	private static LocalDate since(LocalDate today, int time) {
		switch (time) {
		case 2:
			return today;
		case 3:
			return today.minusDays(today.getDayOfWeek().getValue() - 1);
		case 4:
			return today.withDayOfMonth(1);
		default:
			return today.withDayOfYear(1);
		}
	}

	// ---------------------------------------------------------------- detail

	/** Detail for viewer userid (0 = logged out): tagged stylist, show, comments, package. */
	private Object showDetail(Request r) {
		Store s = r.store();
		Row v = needShow(s, r.get("id"));
		long viewer = r.number("userid", 0);
		bump(v, "views", 1);
		Row u = Users.byId(s, v.get("user_id"));
		Row m = new Row();
		for (String k : new String[] { "sex", "face", "hairquality", "createtime", "hairnum", "user_id", "cityid",
				"content", "hairstyle", "is_recommend", "hairtype", "rose_count", "piao_count", "dp_count", "bomb_count",
				"haircurls" }) {
			m.put(k, v.str(k));
		}
		m.put("id", Long.toString(v.id()));
		m.put("issueUserId", v.str("user_id"));
		m.put("username", u == null ? "" : u.str("username"));
		m.put("nickname", u == null ? "" : u.str("nickname"));
		m.put("head_img", u == null ? "" : u.str("head_img"));
		m.put("is_fxs", u == null ? "0" : u.str("is_fxs"));
		m.put("isFollow", viewer != 0 && s.first("follow",
				f -> f.is("user_id", viewer) && f.is("to_user_id", v.get("user_id"))) != null ? "1" : "0");
		m.put("showpicfile", Reply.showFiles(v.list("images")));
		Row fxs = v.lng("fxs") > 0 ? Users.byId(s, v.lng("fxs")) : null;
		Object fxsInfo = null;
		if (fxs != null) {
			Row f = new Row();
			f.put("id", Long.toString(fxs.id()));
			for (String k : new String[] { "username", "fxs_verify", "head_img", "nickname", "fxs_store", "realname",
					"is_reserve" }) {
				f.put(k, fxs.str(k));
			}
			f.put("mobile", fxs.str("tel"));
			fxsInfo = f;
		}
		Row pack = v.lng("packageId") > 0 ? s.get(PACKAGES, v.lng("packageId")) : null;
		List<Row> comments = commentViews(s, v.id());
		return Reply.ok("fxsInfo", fxsInfo, "showMap", m, "commentList", comments, "packageInfo",
				pack == null ? null : packageView(pack));
	}

	/** Deletes the show with its comments, replies, votes, collects (gifts stay as history). */
	private Object deleteShow(Request r) {
		Store s = r.store();
		final long id = needShow(s, r.get("id")).id();
		s.remove(SHOWS, id);
		s.delete("show_comment", Store.eq("show_id", id));
		s.delete("show_reply", Store.eq("starshowId", id));
		s.delete("show_vote", Store.eq("show_id", id));
		s.delete("show_collect", Store.eq("show_id", id));
		return Reply.ok();
	}

	// ---------------------------------------------------------------- publish

	/**
	 * A new show from the release screen: showpics is the Base64 images joined with commas, with
	 * a trailing comma ("A,B,"); empty parts are dropped. The first image is the thumbnail.
	 * Refused (2) without images or with an unknown issuer.
	 */
	private Object addShow(Request r) throws Exception {
		Store s = r.store();
		Row issuer = Users.need(s, r.get("issueUserId"), 2);
		List<Object> urls = new ArrayList<Object>();
		int w = 0;
		int h = 0;
		for (String part : r.text("showpics").split(",")) {
			byte[] b = Util.decodeBase64(part);
			if (b == null) {
				continue;
			}
			if (urls.isEmpty()) {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
				if (img != null) {
					w = img.getWidth();
					h = img.getHeight();
				}
			}
			urls.add(r.server().saveFile(b, "show" + Util.imageExtension(b)));
		}
		if (urls.isEmpty()) {
			throw Reply.failure(2, "no images");
		}
		long fxs = r.number("fxs", -1);
		Row v = new Row();
		v.put("user_id", issuer.id());
		v.put("customer_id", r.number("userid", issuer.id()));
		v.put("fxs", fxs > 0 ? Long.toString(fxs) : "");
		v.put("packageId", r.number("packageId", 0));
		String city = r.text("cityid");
		v.put("cityid", city.isEmpty() || city.equals("null") ? issuer.str("cityid") : city);
		for (String k : new String[] { "sex", "face", "hairquality", "hairnum", "haircurls", "hairstyle", "hairtype",
				"showtype" }) {
			v.put(k, r.number(k, 0));
		}
		v.put("showsalog", r.text("showsalog"));
		v.put("content", r.text("content"));
		v.put("location_lng", r.text("location_x"));
		v.put("location_lat", r.text("location_y"));
		v.put("is_effect", 1);
		v.put("is_recommend", 0);
		v.put("createtime", Util.now());
		v.put("images", urls);
		v.put("compshowpic", urls.get(0));
		v.put("imageWidth", w);
		v.put("imageHeight", h);
		v.put("compImageWidth", w);
		v.put("compImageHeight", h);
		for (String k : new String[] { "piao_count", "dp_count", "rose_count", "bomb_count", "views" }) {
			v.put(k, 0);
		}
		Row saved = s.insert(SHOWS, v);
		return Reply.ok("id", saved.id());
	}

	// ---------------------------------------------------------------- comments and replies

	private static List<Row> commentViews(Store s, long showId) {
		List<Row> rows = s.where("show_comment", Store.eq("show_id", showId));
		rows.sort(NEWEST);
		List<Row> out = new ArrayList<Row>();
		for (Row c : rows) {
			Row u = Users.byId(s, c.get("user_id"));
			Row o = Row.of("id", c.id(), "content", c.str("content"), "user_id", c.lng("user_id"), "comment_level",
					c.lng("comment_level"), "envir_level", c.lng("envir_level"), "createtime", c.str("createtime"),
					"replyCount", c.lng("replyCount"));
			o.put("nickname", u == null ? "" : u.str("nickname"));
			o.put("head_img", u == null ? "" : u.str("head_img"));
			o.put("is_fxs", u == null ? 0 : u.lng("is_fxs"));
			out.add(o);
		}
		return out;
	}

	/** Comments on showId, newest first, paged. */
	private Object comments(Request r) {
		return Reply.page(commentViews(r.store(), r.number("showId", 0)), r, 15);
	}

	/** A comment (commentType 5) on show id by userid; dp_count+1, one point to the author. */
	private Object addComment(Request r) {
		Store s = r.store();
		Row v = needShow(s, r.get("id"));
		Row u = Users.need(s, r.get("userid"), 2);
		String content = r.text("content");
		if (content.isEmpty()) {
			throw Reply.failure(2, "empty comment");
		}
		s.insert("show_comment", Row.of("show_id", v.id(), "user_id", u.id(), "touserid", v.lng("user_id"), "content",
				content, "modelType", r.number("modelType", 1), "comment_level", 5, "envir_level", 5, "createtime",
				Util.now(), "replyCount", 0));
		bump(v, "dp_count", 1);
		Users.addScore(s, u, 1, "comment");
		return Reply.ok();
	}

	/** Deletes comment id (and its replies); dp_count-1 on its show. */
	private Object deleteComment(Request r) {
		Store s = r.store();
		String id = r.has("id") ? r.get("id") : r.get("comment_id");
		Row c = s.get("show_comment", id);
		if (c == null) {
			throw Reply.failure(2, "no such comment " + id);
		}
		s.remove("show_comment", c.id());
		s.delete("show_reply", Store.eq("commentId", c.id()));
		Row v = s.get(SHOWS, c.get("show_id"));
		if (v != null) {
			bump(v, "dp_count", -1);
		}
		return Reply.ok();
	}

	/** Replies to replyBean.commentId, oldest first, with both users' names and avatars. */
	private Object replies(Request r) {
		Store s = r.store();
		List<Row> rows = s.where("show_reply", Store.eq("commentId", r.number("replyBean.commentId", 0)));
		rows.sort(NEWEST.reversed());
		List<Row> out = new ArrayList<Row>();
		for (Row p : rows) {
			Row from = Users.byId(s, p.get("replyUserId"));
			Row to = Users.byId(s, p.get("toReplyUserId"));
			out.add(Row.of("id", p.id(), "starshowId", p.lng("starshowId"), "commentId", p.lng("commentId"),
					"replyUserId", p.lng("replyUserId"), "replyNickName", from == null ? "" : from.str("nickname"),
					"replyHeadImg", from == null ? "" : from.str("head_img"), "toReplyUserId", p.lng("toReplyUserId"),
					"toReplyNickName", to == null ? "" : to.str("nickname"), "toReplyHeadImg",
					to == null ? "" : to.str("head_img"), "replyContent", p.str("replyContent"), "createtime",
					p.str("createtime")));
		}
		return Reply.page(out, r, 40);
	}

	/** A reply to a comment; the comment's replyCount+1. */
	private Object addReply(Request r) {
		Store s = r.store();
		Row c = s.get("show_comment", r.get("replyBean.commentId"));
		if (c == null) {
			throw Reply.failure(2, "no such comment");
		}
		Row u = Users.need(s, r.get("replyBean.replyUserId"), 2);
		String content = r.text("replyBean.replyContent");
		if (content.isEmpty()) {
			throw Reply.failure(2, "empty reply");
		}
		s.insert("show_reply", Row.of("starshowId", c.lng("show_id"), "commentId", c.id(), "replyUserId", u.id(),
				"toReplyUserId", r.number("replyBean.toReplyUserId", c.lng("user_id")), "replyContent", content,
				"createtime", Util.now()));
		bump(c, "replyCount", 1);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- votes and collects

	/** Whether userid has a row for show id in table (show_vote / show_collect). */
	private static boolean has(Request r, String table) {
		final long show = r.number("id", 0);
		final long user = r.number("userid", 0);
		return r.store().first(table, x -> x.is("show_id", show) && x.is("user_id", user)) != null;
	}

	/**
	 * commentType 1 votes for show id (piao_count+1), 6 collects it; a second vote or collect by
	 * the same user is refused with 3.
	 */
	private Object addCommentNum(Request r) {
		Store s = r.store();
		Row v = needShow(s, r.get("id"));
		Row u = Users.need(s, r.get("userid"), 2);
		int type = r.integer("commentType", 0);
		String table = type == 1 ? "show_vote" : type == 6 ? "show_collect" : null;
		if (table == null) {
			throw Reply.failure(2, "unknown commentType " + type);
		}
		if (has(r, table)) {
			throw Reply.failure(3, "already done");
		}
		s.insert(table, Row.of("show_id", v.id(), "user_id", u.id(), "touserid", v.lng("user_id"), "createtime",
				Util.now()));
		if (type == 1) {
			bump(v, "piao_count", 1);
		}
		return Reply.ok();
	}

	/** userid's shows that have votes (commentType 1) or collects (6), newest first. */
	private Object toMyVoted(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		final String table = r.integer("commentType", 1) == 6 ? "show_collect" : "show_vote";
		List<Row> rows = s.where(SHOWS,
				v -> v.is("user_id", me) && s.first(table, m -> m.is("show_id", v.id())) != null);
		rows.sort(NEWEST);
		return Reply.page(views(s, rows), r, 15);
	}

	// ---------------------------------------------------------------- gifts

	/**
	 * Moves score_num points from the sender to the receiver and records the gift; refused (4)
	 * when the sender has fewer points.
	 */
	static void giveGift(Store s, Row from, Row to, int contentType, long targetId, long type, long points,
			double money) {
		if (points < 0 || from.lng("score") < points) {
			throw Reply.failure(4, "not enough score");
		}
		Users.addScore(s, from, -points, "gift");
		Users.addScore(s, to, points, "gift received");
		s.insert("gift", Row.of("userid", from.id(), "touserid", to.id(), "contentType", contentType, "busine_id",
				targetId, "score_souce", type, "score_num", points, "score_money", money, "createtime", Util.now()));
	}

	/** A rose (2) or bomb (3) on a show: rose_count / bomb_count+1. */
	private Object sendGift(Request r) {
		Store s = r.store();
		Row from = Users.need(s, r.get("giftBean.userid"), 2);
		Row to = Users.need(s, r.get("giftBean.touserid"), 2);
		Row v = needShow(s, r.get("giftBean.starShowId"));
		long type = r.number("giftBean.score_souce", 2);
		giveGift(s, from, to, 1, v.id(), type, r.number("giftBean.score_num", 10),
				r.decimal("giftBean.score_money", 0));
		bump(v, type == 3 ? "bomb_count" : "rose_count", 1);
		return Reply.ok();
	}

	/** A rose (2) or bomb (3) on a video, 10 points to its poster: gift_num+1. */
	private Object addVideoGift(Request r) {
		Store s = r.store();
		Row from = Users.need(s, r.get("videoBean.user_id"), 2);
		Row video = s.get("video", r.get("videoBean.id"));
		if (video == null) {
			throw Reply.failure(2, "no such video");
		}
		Row to = Users.need(s, r.has("videoBean.issueUserId") ? r.get("videoBean.issueUserId")
				: video.get("issueUserId"), 2);
		giveGift(s, from, to, 2, video.id(), r.number("videoBean.gift_type", 2), 10, 0.01);
		bump(video, "gift_num", 1);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- ranking

	/**
	 * orderType 3 ("土豪榜"): users by points spent on gifts; otherwise ("魅力榜"): stylists by
	 * popularity = votes received + 10 per rose - 10 per bomb received (as the gift screen tells).
	 * Ties by id. Users with nothing to rank are left out. distance from latitude/longitude.
	 */
	private Object topUsers(Request r) {
		Store s = r.store();
		final boolean rich = r.integer("orderType", 2) == 3;
		final Map<Long, Long> points = new HashMap<Long, Long>();
		if (rich) {
			for (Row g : s.table("gift")) {
				points.merge(g.lng("userid"), g.lng("score_num"), Long::sum);
			}
		} else {
			for (Row m : s.table("show_vote")) {
				points.merge(m.lng("touserid"), 1L, Long::sum);
			}
			for (Row g : s.table("gift")) {
				points.merge(g.lng("touserid"), g.is("score_souce", 3) ? -10L : 10L, Long::sum);
			}
		}
		List<Row> users = s.where(Users.TABLE,
				u -> points.containsKey(u.id()) && (rich || Users.isStylist(u)));
		users.sort(Comparator.comparingLong((Row u) -> -points.get(u.id())).thenComparingLong(Row::id));
		String lat = r.text("latitude");
		String lng = r.text("longitude");
		List<Row> out = new ArrayList<Row>();
		for (Row u : users) {
			Row shop = u.lng("shop_id") > 0 ? s.get("shop", u.lng("shop_id")) : null;
			Row o = Row.of("userid", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"), "sex",
					u.lng("sex"), "userjob", u.lng("userjob"), "fxs_verify", u.str("fxs_verify"), "is_reserve",
					u.lng("is_reserve"), "showCount", s.count(SHOWS, Store.eq("user_id", u.id())), "shopid",
					u.lng("shop_id"), "shopname", shop == null ? u.str("fxs_store") : shop.str("shopname"), "address",
					shop == null ? "" : shop.str("address"), "longitude", u.str("longitude"), "latitude",
					u.str("latitude"), "score", points.get(u.id()));
			o.put("distance", Util.distanceKm(lat, lng, u.get("latitude"), u.get("longitude")));
			out.add(o);
		}
		return Reply.page(out, r, 30);
	}

	// ---------------------------------------------------------------- release pickers

	/** Stylists the user follows or has had served (service_order), for tagging a show. */
	private Object stylistsOfUser(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		List<Long> seen = new ArrayList<Long>();
		List<Long> ids = new ArrayList<Long>();
		for (Row f : s.where("follow", Store.eq("user_id", me))) {
			ids.add(f.lng("to_user_id"));
		}
		for (Row o : s.where("service_order", Store.eq("customer_id", me))) {
			ids.add(o.lng("hairstyle_id"));
		}
		for (Long id : ids) {
			Row u = Users.byId(s, id);
			if (u != null && Users.isStylist(u) && !seen.contains(id)) {
				seen.add(id);
				out.add(Row.of("userid", u.id(), "head_img", u.str("head_img"), "nickname", u.str("nickname"),
						"username", u.str("username")));
			}
		}
		return Reply.ok("userList", out);
	}

	static Row packageView(Row p) {
		return Row.of("id", p.id(), "package_name", p.str("package_name"), "package_desc", p.str("package_desc"),
				"package_price", p.dbl("package_price"), "valida_start_time", p.str("valida_start_time"),
				"valida_end_time", p.str("valida_end_time"), "hairstyle_id", p.str("hairstyle_id"));
	}

	/** The stylist userid's packages (stylist_package.hairstyle_id), to attach to a new show. */
	private Object packagesOf(Request r) {
		List<Row> out = new ArrayList<Row>();
		for (Row p : r.store().where(PACKAGES, Store.eq("hairstyle_id", r.number("userid", 0)))) {
			out.add(packageView(p));
		}
		return Reply.ok("packageInfo", out);
	}

	/**
	 * userid's friends (friend_request rows with status 1, either direction), by nickname, paged:
	 * the client's MyFriend.
	 */
	private Object friends(Request r) {
		Store s = r.store();
		final long me = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row f : s.where("friend_request", x -> x.is("status", 1) && (x.is("userid", me) || x.is("touserid", me)))) {
			Row u = Users.byId(s, f.lng("userid") == me ? f.get("touserid") : f.get("userid"));
			if (u != null) {
				out.add(Row.of("userid", u.id(), "head_img", u.str("head_img"), "nickname", u.str("nickname"), "fxs_desc",
						u.str("fxs_desc"), "realname", u.str("realname"), "firstcode", "", "is_fxs", u.lng("is_fxs"),
						"u_signa", u.str("u_signa")));
			}
		}
		out.sort(Comparator.comparing((Row x) -> x.str("nickname")));
		return Reply.page(out, r, 15);
	}
}
