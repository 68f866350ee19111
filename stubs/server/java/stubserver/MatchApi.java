// Backend replacement (stubs/server): the fashion contest ("时尚大赛") endpoints: the entries list
// (by distance, same city, popularity, votes), votes (one per user and entry), the entries a user
// voted for, an entry's detail, comments with their replies, and entering the contest (multipart:
// up to five photos, or a video and its cover).
//
// Tables owned here (other groups may read them; fields beyond these are free):
//   fashion_game          id (= fashion_game_id), issue_user_id, full_name, sex, age,
//                         employ_number, org_info, model_name, self_recommend, file_type (1 video,
//                         2 photos), video_play_addr, images (list of photo URLs), showpic (cover),
//                         showImageAddr (list tile), imageWidth, imageHeight, cityid, longitude,
//                         latitude, systype, click_num, vote_num, createtime
//   fashion_game_vote     id, to_fashion_game_id, vote_user_id, to_vote_user_id, createdate
//   fashion_game_comment  id, to_fashion_game_id, comment_user_id, to_comment_user_id, content,
//                         createtime
//   fashion_game_reply    id, comment_id, reply_user_id, comment_user_id, reply_content, createtime
// Also read: user (Users), follow (user_id -> to_user_id).
package stubserver;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

public final class MatchApi implements Api {

	/** The photo parts of a photo entry, in the client's slot order. */
	static final String[] PHOTO_PARTS = { "frontImageFile", "leftImageFile", "rightImageFile", "backImageFile",
			"groupImageFile" };

	@Override
	public void register(Server s) {
		s.on("queryFashionGameList.do", this::fashionGameList);
		s.on("fashionGameVote.do", this::vote);
		s.on("getMyJoins.do", this::myJoins);
		s.on("getFashionGameDetails.do", this::details);
		s.on("getCommentList.do", this::comments);
		s.on("fashionGameComment.do", this::comment);
		s.on("fashionGameReply.do", this::reply);
		s.on("releaseFashionGame.do", this::release);
	}

	private static Row needGame(Store s, Object id) {
		Row g = s.get("fashion_game", id);
		if (g == null) {
			throw Reply.failure(2, "no such entry " + Util.text(id));
		}
		return g;
	}

	// ---------------------------------------------------------------- list and votes

	/**
	 * queryType 1 nearest first (from the sent latitude/longitude), 2 only the sent city, 3 most
	 * viewed, 4 most votes; newest first otherwise.
	 */
	private Object fashionGameList(Request r) {
		Store s = r.store();
		final int queryType = r.integer("fashionGameBean.queryType", 1);
		final String city = r.text("fashionGameBean.cityid");
		final String lat = r.text("fashionGameBean.latitude");
		final String lng = r.text("fashionGameBean.longitude");
		List<Row> rows = s.where("fashion_game", g -> queryType != 2 || city.isEmpty() || city.equals("0")
				|| g.is("cityid", city));
		rows.sort(Comparator.comparing((Row g) -> g.str("createtime")).thenComparingLong(Row::id).reversed());
		List<Row> out = new ArrayList<Row>();
		for (Row g : rows) {
			Row o = new Row();
			o.put("fashion_game_id", g.id());
			o.put("file_type", g.lng("file_type"));
			o.put("issue_user_id", g.lng("issue_user_id"));
			o.put("vote_num", g.lng("vote_num"));
			o.put("click_num", g.lng("click_num"));
			o.put("showImageAddr", g.str("showImageAddr"));
			o.put("imageWidth", g.lng("imageWidth"));
			o.put("imageHeight", g.lng("imageHeight"));
			o.put("distance", Util.distanceKm(lat, lng, g.get("latitude"), g.get("longitude")));
			out.add(o);
		}
		if (queryType == 1) {
			out.sort(Comparator.comparingDouble((Row o) -> o.dbl("distance")));
		} else if (queryType == 3) {
			out.sort(Comparator.comparingLong((Row o) -> o.lng("click_num")).reversed());
		} else if (queryType == 4) {
			out.sort(Comparator.comparingLong((Row o) -> o.lng("vote_num")).reversed());
		}
		return Reply.page(out, r, 15);
	}

	/** isVote "0" = counted (vote_num+1), "1" = this user already voted for the entry. */
	private Object vote(Request r) {
		Store s = r.store();
		final Row g = needGame(s, r.get("fashionGameVoteBean.to_fashion_game_id"));
		final Row u = Users.need(s, r.get("fashionGameVoteBean.vote_user_id"), 3);
		if (s.first("fashion_game_vote", v -> v.is("to_fashion_game_id", g.id()) && v.is("vote_user_id", u.id())) != null) {
			return Reply.ok("isVote", "1");
		}
		s.insert("fashion_game_vote", Row.of("to_fashion_game_id", g.id(), "vote_user_id", u.id(),
				"to_vote_user_id", g.lng("issue_user_id"), "createdate", Util.now()));
		g.put("vote_num", g.lng("vote_num") + 1);
		return Reply.ok("isVote", "0");
	}

	/** The entries the user voted for, newest vote first, with the entrant's name and avatar. */
	private Object myJoins(Request r) {
		Store s = r.store();
		final long voter = r.number("fashionGameBean.vote_user_id", 0);
		List<Row> votes = s.where("fashion_game_vote", v -> v.is("vote_user_id", voter));
		votes.sort(Comparator.comparing((Row v) -> v.str("createdate")).thenComparingLong(Row::id).reversed());
		List<Row> out = new ArrayList<Row>();
		for (Row v : votes) {
			Row g = s.get("fashion_game", v.get("to_fashion_game_id"));
			if (g == null) {
				continue;
			}
			Row b = Users.brief(Users.byId(s, g.get("issue_user_id")));
			out.add(Row.of("to_fashion_game_id", g.id(), "to_vote_user_id", g.lng("issue_user_id"),
					"vote_num", g.lng("vote_num"), "createdate", v.str("createdate"), "head_img", b.str("head_img"),
					"nickname", b.str("nickname"), "file_type", g.lng("file_type")));
		}
		Row page = Reply.page(out, r, 10);
		page.put("myJoinsList", page.remove("list"));
		return page;
	}

	// ---------------------------------------------------------------- detail and comments

	/** The entry for viewer user_id; counts the view. */
	private Object details(Request r) {
		Store s = r.store();
		Row g = needGame(s, r.get("fashionGameBean.fashion_game_id"));
		final long viewer = r.number("fashionGameBean.user_id", 0);
		final long issuer = g.lng("issue_user_id");
		g.put("click_num", g.lng("click_num") + 1);
		Row b = Users.brief(Users.byId(s, issuer));
		Row d = new Row();
		d.put("video_play_addr", g.str("video_play_addr"));
		d.put("image_play_addr", Reply.showFiles(g.list("images")));
		d.put("showpic", g.str("showpic"));
		d.put("nickname", b.str("nickname"));
		d.put("head_img", b.str("head_img"));
		d.put("createtime", g.str("createtime"));
		d.put("gameTimeSpaceDesc", Util.timeSpaceDesc(g.get("createtime")));
		d.put("self_recommend", g.str("self_recommend"));
		d.put("org_info", g.str("org_info"));
		d.put("model_name", g.str("model_name"));
		d.put("age", g.str("age"));
		d.put("issue_user_id", Long.toString(issuer));
		d.put("click_num", g.str("click_num"));
		d.put("fans_num", Integer.toString(s.count("follow", f -> f.is("to_user_id", issuer))));
		d.put("isFollow", s.first("follow", f -> f.is("user_id", viewer) && f.is("to_user_id", issuer)) == null ? "0" : "1");
		return Reply.ok("gameDetails", d);
	}

	/** Comments of an entry, newest first, each with replyList (JSON text of [{nickname, reply_content}]). */
	private Object comments(Request r) {
		Store s = r.store();
		final long gameId = r.number("fashionGameCommentBean.to_fashion_game_id", 0);
		List<Row> rows = s.where("fashion_game_comment", c -> c.is("to_fashion_game_id", gameId));
		rows.sort(VideoApi.NEWEST);
		List<Row> out = new ArrayList<Row>();
		for (Row c : rows) {
			Row b = Users.brief(Users.byId(s, c.get("comment_user_id")));
			List<Row> replies = new ArrayList<Row>();
			for (Row x : s.where("fashion_game_reply", x -> x.is("comment_id", c.id()))) {
				Row rb = Users.brief(Users.byId(s, x.get("reply_user_id")));
				replies.add(Row.of("nickname", rb.str("nickname"), "reply_content", x.str("reply_content")));
			}
			out.add(Row.of("comment_id", c.id(), "comment_user_id", c.lng("comment_user_id"), "head_img",
					b.str("head_img"), "nickname", b.str("nickname"), "content", c.str("content"), "createtime",
					c.str("createtime"), "timeSpaceDesc", Util.timeSpaceDesc(c.get("createtime")), "replyList",
					Reply.asText(replies)));
		}
		return Reply.page(out, r, 8);
	}

	/** rc 2 no such entry, 3 no such user, 4 empty content. */
	private Object comment(Request r) {
		Store s = r.store();
		Row g = needGame(s, r.get("fashionGameCommentBean.to_fashion_game_id"));
		Row u = Users.need(s, r.get("fashionGameCommentBean.comment_user_id"), 3);
		String content = r.text("fashionGameCommentBean.content");
		if (content.isEmpty()) {
			return Reply.fail(4, "empty comment");
		}
		Row c = s.insert("fashion_game_comment", Row.of("to_fashion_game_id", g.id(), "comment_user_id", u.id(),
				"to_comment_user_id", g.lng("issue_user_id"), "content", content, "createtime", Util.now()));
		return Reply.ok("id", c.id());
	}

	/** rc 2 no such comment, 3 no such user, 4 empty content. */
	private Object reply(Request r) {
		Store s = r.store();
		Row c = s.get("fashion_game_comment", r.get("fashionGameReplyBean.comment_id"));
		if (c == null) {
			return Reply.fail(2, "no such comment");
		}
		Row u = Users.need(s, r.get("fashionGameReplyBean.reply_user_id"), 3);
		String content = r.text("fashionGameReplyBean.reply_content");
		if (content.isEmpty()) {
			return Reply.fail(4, "empty reply");
		}
		Row x = s.insert("fashion_game_reply", Row.of("comment_id", c.id(), "reply_user_id", u.id(),
				"comment_user_id", r.number("fashionGameReplyBean.comment_user_id", c.lng("comment_user_id")),
				"reply_content", content, "createtime", Util.now()));
		return Reply.ok("id", x.id());
	}

	// ---------------------------------------------------------------- entering

	/**
	 * Multipart. file_type 2: photo parts frontImageFile .. groupImageFile (1 to 5; missing slots
	 * skipped), the first is the cover. file_type 1: "file" (video) and "showpicFile" (cover).
	 * rc 3 no such user, 2 the media are missing.
	 */
	private Object release(Request r) throws Exception {
		Store s = r.store();
		Row u = Users.need(s, r.get("fashionGameBean.issue_user_id"), 3);
		int fileType = r.integer("fashionGameBean.file_type", 2);
		List<String> images = new ArrayList<String>();
		String video = "";
		String cover = "";
		Request.Upload coverFile = null;
		if (fileType == 1) {
			Request.Upload v = r.file("file");
			coverFile = r.file("showpicFile");
			if (v == null || v.size == 0 || coverFile == null) {
				return Reply.fail(2, "video and cover needed");
			}
			video = v.url;
			cover = coverFile.url;
		} else {
			for (String part : PHOTO_PARTS) {
				Request.Upload p = r.file(part);
				if (p != null && p.size > 0) {
					images.add(p.url);
					if (coverFile == null) {
						coverFile = p;
					}
				}
			}
			if (coverFile == null) {
				return Reply.fail(2, "no photo");
			}
			cover = coverFile.url;
		}
		int w = 0;
		int h = 0;
		try {
			BufferedImage img = ImageIO.read(Files.newInputStream(coverFile.path));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
			}
		} catch (Exception e) {
			// not a picture the JDK reads: sizes stay 0
		}
		Row g = s.insert("fashion_game", Row.of("issue_user_id", u.id(), "full_name", r.text("fashionGameBean.full_name"),
				"sex", r.number("fashionGameBean.sex", 0), "age", r.text("fashionGameBean.age"),
				"employ_number", r.text("fashionGameBean.employ_number"), "org_info", r.text("fashionGameBean.org_info"),
				"model_name", r.text("fashionGameBean.model_name"),
				"self_recommend", r.text("fashionGameBean.self_recommend"), "file_type", fileType,
				"video_play_addr", video, "images", images, "showpic", cover, "showImageAddr", cover,
				"imageWidth", w, "imageHeight", h, "cityid", u.str("cityid"), "longitude", u.str("longitude"),
				"latitude", u.str("latitude"), "systype", r.text("fashionGameBean.systype"), "click_num", 0,
				"vote_num", 0, "createtime", Util.now()));
		return Reply.ok("id", g.id());
	}
}
