// Backend replacement (stubs/server): one record of a Store table (a JSON object with a long "id"),
// with loose typed getters. Values are what JSON gives: String, Long, Double, Boolean, List, Map.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public Row() {
	}

	public Row(Map<String, ?> m) {
		if (m != null) {
			putAll(m);
		}
	}

	/** A row from key/value pairs: Row.of("a", 1, "b", "x"). */
	public static Row of(Object... kv) {
		return new Row(Json.obj(kv));
	}

	public long id() {
		return lng("id");
	}

	/** Text of the value ("" when absent or null; 12.0 gives "12"). */
	public String str(String key) {
		return Util.text(get(key));
	}

	public long lng(String key) {
		return Util.toLong(get(key), 0);
	}

	public int integer(String key) {
		return (int) Util.toLong(get(key), 0);
	}

	public double dbl(String key) {
		return Util.toDouble(get(key), 0);
	}

	/** True when the value's text equals value's text (3 == "3" == 3.0). */
	public boolean is(String key, Object value) {
		return Util.same(get(key), value);
	}

	/** A list value; a JSON-array string is parsed; anything else gives an empty list. */
	@SuppressWarnings("unchecked")
	public List<Object> list(String key) {
		Object v = get(key);
		if (v instanceof List) {
			return (List<Object>) v;
		}
		if (v instanceof String && ((String) v).trim().startsWith("[")) {
			try {
				return Json.parseArray((String) v);
			} catch (IllegalArgumentException e) {
				return new ArrayList<Object>();
			}
		}
		return new ArrayList<Object>();
	}

	/** put that returns this row, for chaining. */
	public Row set(String key, Object value) {
		put(key, value);
		return this;
	}

	/** A new row holding only the given keys (absent keys are written as ""). */
	public Row pick(String... keys) {
		Row r = new Row();
		for (String k : keys) {
			Object v = get(k);
			r.put(k, v == null ? "" : v);
		}
		return r;
	}

	/** A deep copy. */
	public Row copy() {
		return new Row(Json.copy(new LinkedHashMap<String, Object>(this)));
	}
}
