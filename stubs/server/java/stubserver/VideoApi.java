// Backend replacement (stubs/server): the video endpoints: the paged and filtered video list, hot
// search words, a video's detail (viewer-specific praise/collect/follow flags), comments and
// replies, praise (once per user), collect and uncollect, and publishing a video (multipart: the
// file, plus the cover as Base64 text).
//
// Tables owned here (other groups may read them; fields beyond these are free):
//   video          id, issueUserId (poster), video_desc, video_play_addr (absolute URL),
//                  compshowpic (cover URL), sex (1 male / 2 female model), hairtype (1 long,
//                  2 medium, 3 short, 4 bob), cityid (text), longitude, latitude, systype,
//                  createtime, click_num, praise_num, comment_num, gift_num.
//                  VideoApi.view(store, row) gives the client's Video object (list rows: "my
//                  videos", "favourites", someone's videos read it the same way).
//   video_comment  id, video_id, comment_user_id, content, createtime
//   video_reply    id, video_id, comment_id, reply_user_id, comment_user_id (replied to),
//                  reply_content, createtime
//   video_praise   id, video_id, user_id, issueUserId (poster), createtime; one per user and video
//   video_collect  id, video_id, user_id (collector), issueUserId (poster), createtime;
//                  "my favourite videos" = video_collect where user_id
//   video_keyword  id, keywords_content (hot search words)
// Also read: user (Users), follow (user_id -> to_user_id).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class VideoApi implements Api {

	@Override
	public void register(Server s) {
		s.on("getVideoPageList.do", this::videoPageList);
		s.on("getKeyWordsPageList.do", this::keyWords);
		s.on("videoDetailInfo.do", this::videoDetailInfo);
		s.on("getVideoComment.do", this::videoComments);
		s.on("getVideoCommentReply.do", this::videoCommentReplies);
		s.on("addVideoComment.do", this::addVideoComment);
		s.on("addVideoCommentReply.do", this::addVideoCommentReply);
		s.on("addVideoPraise.do", this::addVideoPraise);
		s.on("addVideoCollect.do", this::addVideoCollect);
		s.on("cancelVideoCollect.do", this::cancelVideoCollect);
		s.on("addVideo.do", this::addVideo);
	}

	// ---------------------------------------------------------------- shared views

	/** Count text as lists show it: 9999 as is, 12000 as "1.2万". */
	static String countDesc(long n) {
		if (n < 10000) {
			return Long.toString(n);
		}
		return String.format(Locale.ROOT, "%.1f万", n / 10000.0).replace(".0万", "万");
	}

	/** The client's Video object for a video row (poster's name and avatar joined). */
	public static Row view(Store s, Row v) {
		Row u = Users.byId(s, v.get("issueUserId"));
		Row b = Users.brief(u);
		Row r = new Row();
		r.put("id", v.id());
		r.put("video_id", v.id());
		r.put("issueUserId", v.lng("issueUserId"));
		r.put("is_fxs", b.lng("is_fxs"));
		r.put("nickname", b.str("nickname"));
		r.put("head_img", b.str("head_img"));
		r.put("compshowpic", v.str("compshowpic"));
		r.put("video_desc", v.str("video_desc"));
		r.put("video_play_addr", v.str("video_play_addr"));
		r.put("video_sex", v.lng("sex"));
		r.put("sex", v.lng("sex"));
		r.put("hairtype", v.lng("hairtype"));
		r.put("createtime", v.str("createtime"));
		r.put("timeSpaceDesc", Util.timeSpaceDesc(v.get("createtime")));
		r.put("click_num", v.lng("click_num"));
		r.put("click_num_desc", countDesc(v.lng("click_num")));
		r.put("praise_num", v.lng("praise_num"));
		r.put("praise_num_desc", countDesc(v.lng("praise_num")));
		r.put("comment_num", v.lng("comment_num"));
		r.put("gift_num", v.lng("gift_num"));
		return r;
	}

	/** Newest first (createtime, then id). */
	static final Comparator<Row> NEWEST = Comparator.comparing((Row r) -> r.str("createtime"))
			.thenComparingLong(Row::id).reversed();

	private static Row needVideo(Store s, Object id) {
		Row v = s.get("video", id);
		if (v == null) {
			throw Reply.failure(2, "no such video " + Util.text(id));
		}
		return v;
	}

	// ---------------------------------------------------------------- list and search

	/**
	 * queryType 1 newest, 2 hottest (most clicks), 3 by sex, 5 by hair type, 6 description
	 * containing the keyword (all when blank); cityid other than 0 keeps that city's videos.
	 */
	private Object videoPageList(Request r) {
		Store s = r.store();
		final int queryType = r.integer("videoBean.queryType", 1);
		final long sex = r.number("videoBean.sex", 0);
		final long hairtype = r.number("videoBean.hairtype", 0);
		final String city = r.text("videoBean.cityid");
		final String keyword = r.text("videoBean.video_desc");
		List<Row> rows = s.where("video", v -> {
			if (!city.isEmpty() && !city.equals("0") && !v.is("cityid", city)) {
				return false;
			}
			if (queryType == 3 && sex != 0 && !v.is("sex", sex)) {
				return false;
			}
			if (queryType == 5 && hairtype != 0 && !v.is("hairtype", hairtype)) {
				return false;
			}
			return queryType != 6 || keyword.isEmpty() || v.str("video_desc").contains(keyword);
		});
		rows.sort(NEWEST);
		if (queryType == 2) {
			rows.sort(Comparator.comparingLong((Row v) -> v.lng("click_num")).reversed());
		}
		List<Row> out = new ArrayList<Row>();
		for (Row v : rows) {
			out.add(view(s, v));
		}
		return Reply.page(out, r, 20);
	}

	/** Hot search words, in table order. */
	private Object keyWords(Request r) {
		List<Row> out = new ArrayList<Row>();
		for (Row k : r.store().table("video_keyword")) {
			out.add(k.pick("id", "keywords_content"));
		}
		return Reply.page(out, r, 100);
	}

	// ---------------------------------------------------------------- detail

	/** The video for viewer user_id (0 = anonymous); counts the view. */
	private Object videoDetailInfo(Request r) {
		Store s = r.store();
		Row v = needVideo(s, r.get("videoBean.id"));
		final long viewer = r.number("videoBean.user_id", 0);
		final long issuer = v.lng("issueUserId");
		v.put("click_num", v.lng("click_num") + 1);
		Row u = Users.byId(s, issuer);
		Row b = Users.brief(u);
		Row i = new Row();
		i.put("id", Long.toString(v.id()));
		i.put("video_desc", v.str("video_desc"));
		i.put("video_play_addr", v.str("video_play_addr"));
		i.put("video_sex", v.str("sex"));
		i.put("sex", v.str("sex"));
		i.put("createtime", v.str("createtime"));
		i.put("timeSpaceDesc", Util.timeSpaceDesc(v.get("createtime")));
		i.put("issueUserId", Long.toString(issuer));
		i.put("is_valida", u == null ? "0" : u.str("is_valida"));
		i.put("replyCount", v.str("comment_num"));
		i.put("cityid", v.str("cityid"));
		i.put("compshowpic", v.str("compshowpic"));
		i.put("head_img", b.str("head_img"));
		i.put("nickname", b.str("nickname"));
		i.put("fxs_verify", b.str("fxs_verify"));
		i.put("is_fxs", b.str("is_fxs"));
		i.put("praiseCount", Integer.toString(s.count("video_praise",
				p -> p.is("video_id", v.id()) && p.is("user_id", viewer))));
		i.put("collectCount", Integer.toString(s.count("video_collect",
				c -> c.is("video_id", v.id()) && c.is("user_id", viewer))));
		i.put("isFollow", Integer.toString(s.count("follow",
				f -> f.is("user_id", viewer) && f.is("to_user_id", issuer))));
		i.put("followNum", s.count("follow", f -> f.is("to_user_id", issuer)));
		i.put("click_num_desc", countDesc(v.lng("click_num")));
		i.put("praise_num", v.str("praise_num"));
		i.put("gift_num", v.str("gift_num"));
		i.put("comment_num", v.str("comment_num"));
		return Reply.ok("videoInfo", i);
	}

	// ---------------------------------------------------------------- comments and replies

	/** Comments of a video, newest first; issueUserId is the comment's author (callers' use). */
	private Object videoComments(Request r) {
		Store s = r.store();
		final long videoId = r.number("videoBean.id", 0);
		List<Row> rows = s.where("video_comment", c -> c.is("video_id", videoId));
		rows.sort(NEWEST);
		List<Row> out = new ArrayList<Row>();
		for (Row c : rows) {
			Row u = Users.byId(s, c.get("comment_user_id"));
			Row b = Users.brief(u);
			Row o = new Row();
			o.put("id", c.id());
			o.put("video_id", videoId);
			o.put("issueUserId", c.lng("comment_user_id"));
			o.put("comment_user_id", c.lng("comment_user_id"));
			o.put("is_fxs", b.lng("is_fxs"));
			o.put("nickname", b.str("nickname"));
			o.put("head_img", b.str("head_img"));
			o.put("content", c.str("content"));
			o.put("createtime", c.str("createtime"));
			o.put("timeSpaceDesc", Util.timeSpaceDesc(c.get("createtime")));
			o.put("is_valida", u == null ? 0 : u.lng("is_valida"));
			o.put("userjob", u == null ? 0 : u.lng("userjob"));
			o.put("replyCount", s.count("video_reply", x -> x.is("comment_id", c.id())));
			out.add(o);
		}
		return Reply.page(out, r, 10);
	}

	/** Replies to one comment, oldest first. */
	private Object videoCommentReplies(Request r) {
		Store s = r.store();
		final long commentId = r.number("videoBean.comment_id", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row x : s.where("video_reply", x -> x.is("comment_id", commentId))) {
			Row from = Users.brief(Users.byId(s, x.get("reply_user_id")));
			Row to = Users.brief(Users.byId(s, x.get("comment_user_id")));
			Row o = new Row();
			o.put("id", x.id());
			o.put("video_id", x.lng("video_id"));
			o.put("comment_id", commentId);
			o.put("replyUserId", x.lng("reply_user_id"));
			o.put("replyNickName", from.str("nickname"));
			o.put("replyHeadImg", from.str("head_img"));
			o.put("replyIsFxs", from.lng("is_fxs"));
			o.put("toReplyUserId", x.lng("comment_user_id"));
			o.put("toReplyNickName", to.str("nickname"));
			o.put("toReplyHeadImg", to.str("head_img"));
			o.put("toReplyIsFxs", to.lng("is_fxs"));
			o.put("reply_content", x.str("reply_content"));
			o.put("createtime", x.str("createtime"));
			out.add(o);
		}
		return Reply.page(out, r, 100);
	}

	/** rc 2 no such video, 3 no such user, 4 empty content. comment_num+1. */
	private Object addVideoComment(Request r) {
		Store s = r.store();
		Row v = needVideo(s, r.get("videoBean.id"));
		Row u = Users.need(s, r.get("videoBean.user_id"), 3);
		String content = r.text("videoBean.content");
		if (content.isEmpty()) {
			return Reply.fail(4, "empty comment");
		}
		Row c = s.insert("video_comment", Row.of("video_id", v.id(), "comment_user_id", u.id(), "content", content,
				"systype", r.text("videoBean.systype"), "createtime", Util.now()));
		v.put("comment_num", v.lng("comment_num") + 1);
		return Reply.ok("id", c.id());
	}

	/** rc 2 no such comment, 3 no such user, 4 empty content. */
	private Object addVideoCommentReply(Request r) {
		Store s = r.store();
		Row c = s.get("video_comment", r.get("videoBean.comment_id"));
		if (c == null) {
			return Reply.fail(2, "no such comment");
		}
		Row u = Users.need(s, r.get("videoBean.reply_user_id"), 3);
		String content = r.text("videoBean.content");
		if (content.isEmpty()) {
			return Reply.fail(4, "empty reply");
		}
		long to = r.number("videoBean.comment_user_id", c.lng("comment_user_id"));
		Row x = s.insert("video_reply", Row.of("video_id", c.lng("video_id"), "comment_id", c.id(),
				"reply_user_id", u.id(), "comment_user_id", to, "reply_content", content,
				"systype", r.text("videoBean.systype"), "createtime", Util.now()));
		return Reply.ok("id", x.id());
	}

	// ---------------------------------------------------------------- praise and collect

	/** One praise per user and video: rc 3 when already praised, 4 no such user. praise_num+1. */
	private Object addVideoPraise(Request r) {
		Store s = r.store();
		final Row v = needVideo(s, r.get("videoBean.id"));
		final Row u = Users.need(s, r.get("videoBean.user_id"), 4);
		if (s.first("video_praise", p -> p.is("video_id", v.id()) && p.is("user_id", u.id())) != null) {
			return Reply.fail(3, "already praised");
		}
		s.insert("video_praise", Row.of("video_id", v.id(), "user_id", u.id(), "issueUserId", v.lng("issueUserId"),
				"createtime", Util.now()));
		v.put("praise_num", v.lng("praise_num") + 1);
		return Reply.ok();
	}

	/** Collect (kept once however often it is sent); rc 4 no such user. */
	private Object addVideoCollect(Request r) {
		Store s = r.store();
		final Row v = needVideo(s, r.get("videoBean.id"));
		final Row u = Users.need(s, r.get("videoBean.user_id"), 4);
		if (s.first("video_collect", c -> c.is("video_id", v.id()) && c.is("user_id", u.id())) == null) {
			s.insert("video_collect", Row.of("video_id", v.id(), "user_id", u.id(), "issueUserId",
					v.lng("issueUserId"), "createtime", Util.now()));
		}
		return Reply.ok();
	}

	/** Uncollect; rc 3 when the user had not collected it. */
	private Object cancelVideoCollect(Request r) {
		final long videoId = r.number("videoBean.id", 0);
		final long userId = r.number("videoBean.user_id", 0);
		int n = r.store().delete("video_collect", c -> c.is("video_id", videoId) && c.is("user_id", userId));
		return n > 0 ? Reply.ok() : Reply.fail(3, "not collected");
	}

	// ---------------------------------------------------------------- publish

	/**
	 * Multipart: file "file" (the video), text showpics (Base64 cover) and videoBean.*. rc 3 no
	 * such user, 2 no video file.
	 */
	private Object addVideo(Request r) throws Exception {
		Store s = r.store();
		Row u = Users.need(s, r.get("videoBean.issueUserId"), 3);
		Request.Upload file = r.file("file");
		if (file == null || file.size == 0) {
			return Reply.fail(2, "no video file");
		}
		String cover = r.server().saveBase64Image(r.text("showpics"));
		Row v = s.insert("video", Row.of("issueUserId", u.id(), "video_desc", r.text("videoBean.video_desc"),
				"video_play_addr", file.url, "compshowpic", cover == null ? "" : cover,
				"sex", r.number("videoBean.sex", 0), "hairtype", r.number("videoBean.hairtype", 0),
				"cityid", r.text("videoBean.cityid"), "longitude", r.text("videoBean.longitude"),
				"latitude", r.text("videoBean.latitude"), "systype", r.text("videoBean.systype"),
				"createtime", Util.now(), "click_num", 0, "praise_num", 0, "comment_num", 0, "gift_num", 0));
		return Reply.ok("id", v.id());
	}
}
