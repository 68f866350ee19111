// Backend replacement (stubs/server): a tiny JSON reader and writer, JDK only.
// Objects read as LinkedHashMap<String,Object>, arrays as ArrayList<Object>, whole numbers as
// Long, other numbers as Double, true/false as Boolean, null as Java null.
// The writer takes Map, Collection, arrays, CharSequence, Number, Boolean and null; anything else is
// written as its toString() text. Doubles with no fraction are written without ".0" (80.0 -> 80).
package stubserver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts nested maps, collections, arrays and scalars to JSON text by recursive writing. It
 * parses text back through a Parser whose cursor i moves forward as each value is picked by its
 * first character.
 */
public final class Json {

	private Json() {
	}

	// ---------------------------------------------------------------- building

	/** A JSON object from key/value pairs: obj("a", 1, "b", "x"). */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	/** A JSON array of the values. */
	public static List<Object> arr(Object... values) {
		List<Object> l = new ArrayList<Object>();
		for (Object v : values) {
			l.add(v);
		}
		return l;
	}

	// ---------------------------------------------------------------- writing

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof CharSequence || v instanceof Character) {
			quote(sb, v.toString());
		} else if (v instanceof Boolean) {
			sb.append(v.toString());
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				// NaN and infinities, which JSON cannot express, come out as 0 instead of failing.
				sb.append("0");
			} else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				sb.append((long) d);
			} else {
				sb.append(Double.toString(d));
			}
		} else if (v instanceof Number) {
			sb.append(v.toString());
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<Object>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v.getClass().isArray()) {
			sb.append('[');
			int n = Array.getLength(v);
			for (int i = 0; i < n; i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, Array.get(v, i));
			}
			sb.append(']');
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	// ---------------------------------------------------------------- reading

	/** Parses one JSON value; throws IllegalArgumentException on bad input. */
	public static Object parse(String text) {
		Parser p = new Parser(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i < p.s.length()) {
			throw p.error("trailing text");
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		return (Map<String, Object>) parse(text);
	}

	@SuppressWarnings("unchecked")
	public static List<Object> parseArray(String text) {
		return (List<Object>) parse(text);
	}

	/** A deep copy of maps and lists (other values are shared). */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T value) {
		if (value instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				m.put(e.getKey(), copy(e.getValue()));
			}
			return (T) m;
		}
		if (value instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<Object>) value) {
				l.add(copy(o));
			}
			return (T) l;
		}
		return value;
	}

	private static final class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + i);
		}

		void ws() {
			while (i < s.length()) {
				char c = s.charAt(i);
				// U+FEFF is skipped as whitespace at any position, though JSON whitespace is only
				// space, tab, line feed and carriage return.
				if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\uFEFF') {
					i++;
				} else {
					break;
				}
			}
		}

		Object value() {
			if (i >= s.length()) {
				throw error("unexpected end");
			}
			char c = s.charAt(i);
			switch (c) {
			case '{':
				return object();
			case '[':
				return array();
			case '"':
				return string();
			case 't':
				return word("true", Boolean.TRUE);
			case 'f':
				return word("false", Boolean.FALSE);
			case 'n':
				return word("null", null);
			default:
				if (c == '-' || (c >= '0' && c <= '9')) {
					return number();
				}
				throw error("unexpected '" + c + "'");
			}
		}

		Object word(String w, Object v) {
			if (!s.startsWith(w, i)) {
				throw error("expected " + w);
			}
			i += w.length();
			return v;
		}

		Map<String, Object> object() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (i < s.length() && s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				if (i >= s.length() || s.charAt(i) != '"') {
					throw error("expected key");
				}
				String k = string();
				ws();
				if (i >= s.length() || s.charAt(i) != ':') {
					throw error("expected ':'");
				}
				i++;
				ws();
				m.put(k, value());
				ws();
				if (i >= s.length()) {
					throw error("unclosed object");
				}
				char c = s.charAt(i++);
				if (c == '}') {
					return m;
				}
				if (c != ',') {
					throw error("expected ',' or '}'");
				}
			}
		}

		List<Object> array() {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (i < s.length() && s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				ws();
				l.add(value());
				ws();
				if (i >= s.length()) {
					throw error("unclosed array");
				}
				char c = s.charAt(i++);
				if (c == ']') {
					return l;
				}
				if (c != ',') {
					throw error("expected ',' or ']'");
				}
			}
		}

		String string() {
			StringBuilder sb = new StringBuilder();
			i++;
			while (true) {
				if (i >= s.length()) {
					throw error("unclosed string");
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (i >= s.length()) {
					throw error("bad escape");
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					if (i + 4 > s.length()) {
						throw error("bad \\u escape");
					}
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				// Any other escaped character, such as \q, is kept as itself rather than rejected
				// as standard JSON requires; this branch also covers the valid \", \\ and \/.
				default:
					sb.append(e);
				}
			}
		}

		Object number() {
			int start = i;
			if (s.charAt(i) == '-') {
				i++;
			}
			boolean fraction = false;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (c >= '0' && c <= '9') {
					i++;
				} else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
					fraction = true;
					i++;
				} else {
					break;
				}
			}
			String t = s.substring(start, i);
			try {
				if (!fraction) {
					return Long.valueOf(t);
				}
				return Double.valueOf(t);
			} catch (NumberFormatException ex) {
				try {
					return Double.valueOf(t);
				} catch (NumberFormatException ex2) {
					throw error("bad number " + t);
				}
			}
		}
	}
}
