// Backend replacement (stubs/server): the interaction forum ("互动"): post list, my posts, posts I
// commented on, post detail with its comments, posting a post or a comment (Base64 images),
// deleting either, liking a post or a comment once, and the post owner's unread comments.
//
// Tables (seed.json):
//   interaction           id, issueUserId, inter_title, inter_content, images[] (absolute URLs),
//                         systype, createtime, dp_count (comments), piao_count (likes)
//   interaction_comment   id, inter_id, comment_user_id, re_comment_id (0 or the comment replied
//                         to), comment_content, images[], createtime, piao_count, read_by_owner (0/1)
//   interaction_assist    id, kind ("post" / "comment"), target_id, user_id, createtime
// Failures: 1 = no such post / comment / user, 2 = empty content, 3 = already liked.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class InteractionApi implements Api {

	static final String POST = "interaction";
	static final String COMMENT = "interaction_comment";
	static final String ASSIST = "interaction_assist";

	@Override
	public void register(Server s) {
		s.on("getInteractionPageList.do", this::pageList);
		s.on("getMyIssueInteractionPageList.do", this::myIssueList);
		s.on("getMyCommentInteractionPageList.do", this::myCommentList);
		s.on("interactionDetail.do", this::detail);
		s.on("addInteraction.do", this::addPost);
		s.on("addInteractionComment.do", this::addComment);
		s.on("deleteInteraction.do", this::deletePost);
		s.on("deleteInteractionComment.do", this::deleteComment);
		s.on("isInterAssist.do", this::isPostAssist);
		s.on("addInterAssistCount.do", this::addPostAssist);
		s.on("isInterCommentAssist.do", this::isCommentAssist);
		s.on("addInterCommentAssistCount.do", this::addCommentAssist);
		s.on("setUserReadComment.do", this::setUserReadComment);
	}

	// ---------------------------------------------------------------- lists

	/** All posts, newest first (20 a page). */
	private Object pageList(Request r) {
		return Reply.page(listViews(r.store(), r.store().table(POST)), r, 20);
	}

	/** The user's own posts, with noReadCount = comments the owner has not read. */
	private Object myIssueList(Request r) {
		Store s = r.store();
		return Reply.page(listViews(s, s.where(POST, "issueUserId", r.text("hfxInteraction.user_id"))), r, 20);
	}

	/** Posts the user commented on (each once). */
	private Object myCommentList(Request r) {
		final Store s = r.store();
		final String user = r.text("hfxInteraction.user_id");
		return Reply.page(listViews(s, s.where(POST, p -> s.count(COMMENT,
				c -> c.is("inter_id", p.id()) && c.is("comment_user_id", user)) > 0)), r, 20);
	}

	private static List<Row> listViews(Store s, List<Row> posts) {
		List<Row> sorted = new ArrayList<Row>(posts);
		Collections.sort(sorted, Comparator.comparingLong((Row p) -> -p.id()));
		List<Row> out = new ArrayList<Row>();
		for (Row p : sorted) {
			Row u = Users.byId(s, p.get("issueUserId"));
			final long id = p.id();
			out.add(Row.of("id", id, "compshowpicfile", Reply.showFiles(p.list("images")),
					"createtime", p.str("createtime"), "head_img", u == null ? "" : u.str("head_img"),
					"inter_content", p.str("inter_content"), "inter_title", p.str("inter_title"),
					"nickname", u == null ? "" : u.str("nickname"), "dp_count", p.lng("dp_count"),
					"piao_count", p.lng("piao_count"), "issueUserId", p.lng("issueUserId"),
					"timeSpaceDesc", Util.timeSpaceDesc(p.get("createtime")),
					"noReadCount", s.count(COMMENT, c -> c.is("inter_id", id) && c.is("read_by_owner", 0))));
		}
		return out;
	}

	// ---------------------------------------------------------------- detail

	/** The post (null when deleted) and all its comments, oldest first, with the viewer's likes. */
	private Object detail(Request r) {
		Store s = r.store();
		String viewer = r.text("hfxInteraction.user_id");
		Row p = s.get(POST, r.get("hfxInteraction.id"));
		if (p == null) {
			return Reply.ok("interActionInfo", null, "commentList", new ArrayList<Object>());
		}
		Row u = Users.byId(s, p.get("issueUserId"));
		Row info = Row.of("id", p.id(), "showpicfile", Reply.showFiles(p.list("images")),
				"createtime", p.str("createtime"), "head_img", u == null ? "" : u.str("head_img"),
				"inter_content", p.str("inter_content"), "inter_title", p.str("inter_title"),
				"nickname", u == null ? "" : u.str("nickname"), "dp_count", p.lng("dp_count"),
				"piao_count", p.lng("piao_count"), "sex", u == null ? "" : u.str("sex"),
				"is_fxs", u == null ? "0" : u.str("is_fxs"), "issueUserId", p.lng("issueUserId"),
				"assistCount", liked(s, "post", p.id(), viewer) ? 1 : 0,
				"timeSpaceDesc", Util.timeSpaceDesc(p.get("createtime")));
		List<Row> comments = s.where(COMMENT, "inter_id", p.id());
		Collections.sort(comments, Comparator.comparingLong(Row::id));
		List<Row> list = new ArrayList<Row>();
		for (Row c : comments) {
			Row cu = Users.byId(s, c.get("comment_user_id"));
			Row re = c.lng("re_comment_id") == 0 ? null : s.get(COMMENT, c.get("re_comment_id"));
			Row reu = re == null ? null : Users.byId(s, re.get("comment_user_id"));
			list.add(Row.of("id", c.id(), "comment_content", c.str("comment_content"), "createtime", c.str("createtime"),
					"head_img", cu == null ? "" : cu.str("head_img"), "inter_id", p.id(),
					"nickname", cu == null ? "" : cu.str("nickname"), "showpicfile", Reply.showFiles(c.list("images")),
					"comment_user_id", c.lng("comment_user_id"), "is_reserve", cu == null ? 0 : cu.lng("is_reserve"),
					"re_comment_content", re == null ? "" : re.str("comment_content"),
					"re_nickname", reu == null ? "" : reu.str("nickname"), "re_comment_id", re == null ? 0 : re.id(),
					"re_comment_user_id", re == null ? 0 : re.lng("comment_user_id"),
					"is_fxs", cu == null ? 0 : cu.lng("is_fxs"), "re_is_fxs", reu == null ? 0 : reu.lng("is_fxs"),
					"commentTimeSpaceDesc", Util.timeSpaceDesc(c.get("createtime")),
					"assistCount", liked(s, "comment", c.id(), viewer) ? 1 : 0,
					"fxs_verify", cu == null ? 0 : cu.lng("fxs_verify"), "piao_count", c.lng("piao_count")));
		}
		return Reply.ok("interActionInfo", info, "commentList", list);
	}

	// ---------------------------------------------------------------- posting

	private Object addPost(Request r) throws IOException {
		Store s = r.store();
		Row u = Users.need(s, r.get("hfxInteraction.issueUserId"), 1);
		String content = r.text("hfxInteraction.inter_content");
		if (content.isEmpty()) {
			return Reply.fail(2, "empty content");
		}
		s.insert(POST, Row.of("issueUserId", u.id(), "inter_title", r.text("hfxInteraction.inter_title"),
				"inter_content", content, "images", images(r, "hfxInteraction.showpics"),
				"systype", r.text("hfxInteraction.systype"), "createtime", Util.now(), "dp_count", 0, "piao_count", 0));
		return Reply.ok();
	}

	/** A comment on a post (re_comment_id: the comment replied to); unread for the post owner. */
	private Object addComment(Request r) throws IOException {
		Store s = r.store();
		Row p = s.get(POST, r.get("hfxInteractionComment.inter_id"));
		if (p == null) {
			return Reply.fail(1, "no such post");
		}
		Row u = Users.need(s, r.get("hfxInteractionComment.comment_user_id"), 1);
		String content = r.text("hfxInteractionComment.comment_content");
		if (content.isEmpty()) {
			return Reply.fail(2, "empty content");
		}
		long re = r.number("hfxInteractionComment.re_comment_id", 0);
		if (re != 0 && s.get(COMMENT, re) == null) {
			return Reply.fail(1, "no such comment");
		}
		s.insert(COMMENT, Row.of("inter_id", p.id(), "comment_user_id", u.id(), "re_comment_id", re,
				"comment_content", content, "images", images(r, "hfxInteractionComment.showpics"),
				"createtime", Util.now(), "piao_count", 0, "read_by_owner", p.is("issueUserId", u.id()) ? 1 : 0));
		p.put("dp_count", p.lng("dp_count") + 1);
		return Reply.ok();
	}

	/** "B64,B64,..." (at most 5) stored as files; their URLs. */
	private static List<Object> images(Request r, String name) throws IOException {
		List<Object> urls = new ArrayList<Object>();
		for (String b64 : r.text(name).split(",")) {
			if (urls.size() == 5) {
				break;
			}
			String url = r.server().saveBase64Image(b64);
			if (url != null) {
				urls.add(url);
			}
		}
		return urls;
	}

	private Object deletePost(Request r) {
		Store s = r.store();
		final Row p = s.get(POST, r.get("hfxInteraction.id"));
		if (p == null) {
			return Reply.fail(1, "no such post");
		}
		s.remove(POST, p.id());
		s.delete(COMMENT, c -> c.is("inter_id", p.id()));
		return Reply.ok();
	}

	private Object deleteComment(Request r) {
		Store s = r.store();
		Row c = s.get(COMMENT, r.get("hfxInteractionComment.id"));
		if (c == null) {
			return Reply.fail(1, "no such comment");
		}
		s.remove(COMMENT, c.id());
		Row p = s.get(POST, c.get("inter_id"));
		if (p != null) {
			p.put("dp_count", Math.max(0, p.lng("dp_count") - 1));
		}
		return Reply.ok();
	}

	// ---------------------------------------------------------------- likes

	private static boolean liked(Store s, final String kind, final long target, final String user) {
		return !user.isEmpty() && s.count(ASSIST, a -> a.is("kind", kind) && a.is("target_id", target) && a.is("user_id", user)) > 0;
	}

	private Object isPostAssist(Request r) {
		return Reply.ok("isInterAssist", liked(r.store(), "post", r.number("hfxInteraction.id", 0),
				r.text("hfxInteraction.user_id")) ? "1" : "0");
	}

	private Object isCommentAssist(Request r) {
		return Reply.ok("isInterCommentAssist", liked(r.store(), "comment", r.number("hfxInteractionComment.id", 0),
				r.text("hfxInteractionComment.user_id")) ? "1" : "0");
	}

	/** Likes the post once (piao_count + 1); rc 3 for a second like by the same user. */
	private Object addPostAssist(Request r) {
		Store s = r.store();
		Row p = s.get(POST, r.get("hfxInteraction.id"));
		return assist(s, "post", p, Users.need(s, r.get("hfxInteraction.user_id"), 1));
	}

	private Object addCommentAssist(Request r) {
		Store s = r.store();
		Row c = s.get(COMMENT, r.get("hfxInteractionComment.id"));
		return assist(s, "comment", c, Users.need(s, r.get("hfxInteractionComment.user_id"), 1));
	}

	private static Object assist(Store s, String kind, Row target, Row user) {
		if (target == null) {
			return Reply.fail(1, "no such " + kind);
		}
		if (liked(s, kind, target.id(), String.valueOf(user.id()))) {
			return Reply.fail(3, "already liked");
		}
		s.insert(ASSIST, Row.of("kind", kind, "target_id", target.id(), "user_id", user.id(), "createtime", Util.now()));
		target.put("piao_count", target.lng("piao_count") + 1);
		return Reply.ok();
	}

	/** The owner reads the post: its unread comments become read; readCount = how many. */
	private Object setUserReadComment(Request r) {
		Store s = r.store();
		Row p = s.get(POST, r.get("hfxInteraction.id"));
		if (p == null) {
			return Reply.fail(1, "no such post");
		}
		int n = 0;
		if (p.is("issueUserId", r.text("hfxInteraction.user_id"))) {
			for (Row c : s.where(COMMENT, "inter_id", p.id())) {
				if (c.is("read_by_owner", 0)) {
					c.put("read_by_owner", 1);
					n++;
				}
			}
		}
		return Reply.ok("readCount", n);
	}
}
