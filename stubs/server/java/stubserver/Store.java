// Backend replacement (stubs/server): the in-memory records. Tables are named lists of Rows, each
// Row with a long "id" (given by insert when missing: one more than the highest id the table ever
// had). Seeded from seed.json: every top-level key holding an array of objects is a table, the
// "settings" object holds switches; in seed strings "${server}" becomes http://127.0.0.1:PORT,
// "${now}" the current time, "${today}" / "${today+N}" / "${today-N}" a date N days away.
// Text "sent by SMS" is printed on stdout ("SMS to <phone>: <text>") and kept for tests.
// The server runs every endpoint call while holding this store's lock; methods are synchronized
// too, so a test thread may read and change records between calls.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

	/** One message "sent by SMS". */
	public static final class Sms {
		public final String phone;
		public final String text;
		public final String time;

		Sms(String phone, String text, String time) {
			this.phone = phone;
			this.text = text;
			this.time = time;
		}
	}

	private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
	private final Map<String, Long> lastIds = new HashMap<String, Long>();
	private final Row settings = new Row();
	private final List<Sms> sms = new ArrayList<Sms>();

	public Store() {
	}

	/** A store holding the seed's tables; serverRoot replaces "${server}" (no trailing slash). */
	@SuppressWarnings("unchecked")
	public static Store fromSeed(String seedJson, String serverRoot) {
		Store s = new Store();
		if (seedJson == null || seedJson.trim().isEmpty()) {
			return s;
		}
		Map<String, Object> root = Json.parseObject(seedJson);
		root = (Map<String, Object>) expand(root, serverRoot);
		for (Map.Entry<String, Object> e : root.entrySet()) {
			String name = e.getKey();
			Object v = e.getValue();
			if (name.equals("settings") && v instanceof Map) {
				s.settings.putAll((Map<String, Object>) v);
			} else if (v instanceof List) {
				for (Object o : (List<Object>) v) {
					if (o instanceof Map) {
						s.insert(name, (Map<String, Object>) o);
					}
				}
				s.table(name);
			}
			// other keys ("_comment" and the like) are notes for readers
		}
		return s;
	}

	private static final Pattern TODAY = Pattern.compile("\\$\\{today([+-]\\d+)?\\}");

	@SuppressWarnings("unchecked")
	private static Object expand(Object v, String serverRoot) {
		if (v instanceof String) {
			String t = ((String) v).replace("${server}", serverRoot).replace("${now}", Util.now());
			Matcher m = TODAY.matcher(t);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
				m.appendReplacement(sb, LocalDate.now().plusDays(days).format(Util.DATE));
			}
			m.appendTail(sb);
			return sb.toString();
		}
		if (v instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				out.put(e.getKey(), expand(e.getValue(), serverRoot));
			}
			return out;
		}
		if (v instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object o : (List<Object>) v) {
				out.add(expand(o, serverRoot));
			}
			return out;
		}
		return v;
	}

	// ---------------------------------------------------------------- tables

	/** The live list of a table (created empty when unknown). */
	public synchronized List<Row> table(String name) {
		List<Row> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Row>();
			tables.put(name, t);
		}
		return t;
	}

	public synchronized List<String> tableNames() {
		return new ArrayList<String>(tables.keySet());
	}

	/** The next id of a table (one more than the highest it ever held). */
	public synchronized long nextId(String table) {
		long max = lastIds.containsKey(table) ? lastIds.get(table) : 0;
		for (Row r : table(table)) {
			max = Math.max(max, r.id());
		}
		lastIds.put(table, max + 1);
		return max + 1;
	}

	/** Adds a row (as a Row copy of the map) and gives it an id when it has none; returns it. */
	public synchronized Row insert(String table, Map<String, ?> values) {
		Row r = values instanceof Row ? (Row) values : new Row(values);
		if (r.id() <= 0) {
			r.put("id", nextId(table));
		} else {
			long id = r.id();
			r.put("id", id);
			Long last = lastIds.get(table);
			if (last == null || last < id) {
				lastIds.put(table, id);
			}
		}
		table(table).add(r);
		return r;
	}

	/** The row with that id, or null. */
	public synchronized Row get(String table, Object id) {
		for (Row r : table(table)) {
			if (Util.same(r.get("id"), id)) {
				return r;
			}
		}
		return null;
	}

	public synchronized Row first(String table, Predicate<Row> p) {
		for (Row r : table(table)) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	/** The first row whose key has that value (compared as text), or null. */
	public synchronized Row first(String table, String key, Object value) {
		return first(table, eq(key, value));
	}

	/** Matching rows, in table order (a new list; the rows are live). */
	public synchronized List<Row> where(String table, Predicate<Row> p) {
		List<Row> out = new ArrayList<Row>();
		for (Row r : table(table)) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	public synchronized List<Row> where(String table, String key, Object value) {
		return where(table, eq(key, value));
	}

	public synchronized int count(String table, Predicate<Row> p) {
		int n = 0;
		for (Row r : table(table)) {
			if (p.test(r)) {
				n++;
			}
		}
		return n;
	}

	/** Removes matching rows; returns how many. */
	public synchronized int delete(String table, Predicate<Row> p) {
		int before = table(table).size();
		table(table).removeIf(p);
		return before - table(table).size();
	}

	public synchronized boolean remove(String table, Object id) {
		return delete(table, eq("id", id)) > 0;
	}

	/** Predicate: the key's value equals value (as text). */
	public static Predicate<Row> eq(final String key, final Object value) {
		return new Predicate<Row>() {
			@Override
			public boolean test(Row r) {
				return r.is(key, value);
			}
		};
	}

	// ---------------------------------------------------------------- settings

	/** The seed's "settings" object (live). */
	public synchronized Row settings() {
		return settings;
	}

	public synchronized String setting(String key, String def) {
		Object v = settings.get(key);
		return v == null ? def : Util.text(v);
	}

	// ---------------------------------------------------------------- SMS

	/** "Sends" a text: prints it on stdout and keeps it. */
	public synchronized void sendSms(String phone, String text) {
		sms.add(new Sms(phone, text, Util.now()));
		System.out.println("SMS to " + phone + ": " + text);
		System.out.flush();
	}

	/** The last text sent to the phone, or null. */
	public synchronized String lastSms(String phone) {
		for (int i = sms.size() - 1; i >= 0; i--) {
			if (sms.get(i).phone.equals(phone)) {
				return sms.get(i).text;
			}
		}
		return null;
	}

	/** Every text sent so far, oldest first. */
	public synchronized List<Sms> smsLog() {
		return new ArrayList<Sms>(sms);
	}
}
