// Backend replacement (stubs/server): the answer envelope. Every JSON answer is an object with an
// integer "resultCode" (0 = success) sent with HTTP 200; a failure also carries "message" (the
// client's Constant.MESSAGE_KEY; no caller reads it, it is for people and logs). Payload keys sit at
// the top level beside resultCode. Paged lists carry "list" plus "totalcount", "total" and
// "totalCount" (same integer), since callers read different ones.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Reply {

	private Reply() {
	}

	/** Thrown from a handler (or a helper it calls) to answer a failure code. */
	public static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** {"resultCode":0} */
	public static Row ok() {
		return Row.of("resultCode", 0);
	}

	/** {"resultCode":0, k1:v1, ...} */
	public static Row ok(Object... kv) {
		Row r = ok();
		r.putAll(Json.obj(kv));
		return r;
	}

	/** {"resultCode":code, "message":message} */
	public static Row fail(int code, String message) {
		return Row.of("resultCode", code, "message", message == null ? "" : message);
	}

	/** A Failure to throw: throw Reply.failure(2, "wrong password"). */
	public static Failure failure(int code, String message) {
		return new Failure(code, message);
	}

	/**
	 * One page of all (pageNo from 1, pageSize from the request, default defaultSize) as
	 * {"resultCode":0, "list":[...], "totalcount":n, "total":n, "totalCount":n}; n = all.size().
	 */
	public static Row page(List<?> all, Request r, int defaultSize) {
		return page(all, r.pageNo(), r.pageSize(defaultSize));
	}

	public static Row page(List<?> all, int pageNo, int pageSize) {
		Row out = ok();
		out.put("list", slice(all, pageNo, pageSize));
		out.put("totalcount", all.size());
		out.put("total", all.size());
		out.put("totalCount", all.size());
		return out;
	}

	/** Rows of page pageNo (from 1); an empty list past the end. */
	public static <T> List<T> slice(List<T> all, int pageNo, int pageSize) {
		int from = Math.max(0, (pageNo - 1) * pageSize);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	/** JSON text of a value, for fields the client parses again (e.g. "showpicfile":"[...]"). */
	public static String asText(Object value) {
		return Json.write(value);
	}

	/** [{"showpic":url}, ...] as JSON text, the client's ShowFile list. */
	public static String showFiles(List<?> urls) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object u : urls) {
			l.add(Json.obj("showpic", Util.text(u)));
		}
		return Json.write(l);
	}
}
