package com.lordenor.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON texts: single values by key, and objects or arrays mapped onto the
 * entity classes, whose public fields carry the JSON key names.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * The value of a top-level key as text: strings as they are, numbers and booleans as written,
	 * objects and arrays as their JSON text, JSON null as "null". A missing key or a text that is
	 * not a JSON object gives "".
	 */
	public static String getJsonValueByKey(String json, String key) {
		if (json == null || key == null) {
			return "";
		}
		try {
			Object root = new JSONTokener(json).nextValue();
			if (!(root instanceof JSONObject)) {
				return "";
			}
			JSONObject object = (JSONObject) root;
			if (!object.has(key)) {
				return "";
			}
			Object value = object.get(key);
			if (value == JSONObject.NULL) {
				return "null";
			}
			return String.valueOf(value);
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * One JSON object as a new T (public no-argument constructor, public fields set by name).
	 * Returns null for a null, empty or invalid text.
	 */
	public static <T> T toObject(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			Object root = new JSONTokener(json).nextValue();
			if (!(root instanceof JSONObject)) {
				return null;
			}
			return fill((JSONObject) root, cls);
		} catch (Exception e) {
			ShowLog.showLog("JsonUtil", "toObject " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}

	/**
	 * A JSON array as an ArrayList of T, one element per object in the array. A null, empty or
	 * invalid text gives an empty list.
	 */
	public static <T> List<T> toObjectList(String json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			Object root = new JSONTokener(json).nextValue();
			if (!(root instanceof JSONArray)) {
				return list;
			}
			JSONArray array = (JSONArray) root;
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				if (item instanceof JSONObject) {
					list.add(fill((JSONObject) item, cls));
				}
			}
		} catch (Exception e) {
			ShowLog.showLog("JsonUtil", "toObjectList " + cls.getSimpleName() + ": " + e);
		}
		return list;
	}

	/**
	 * Same as toObjectList; used for the entities whose fields are all text, which take every JSON
	 * value as its text anyway.
	 */
	public static <T> List<T> toObjectList2(String json, Class<T> cls) {
		return toObjectList(json, cls);
	}

	private static <T> T fill(JSONObject object, Class<T> cls) throws Exception {
		Constructor<T> constructor = cls.getDeclaredConstructor();
		constructor.setAccessible(true);
		T target = constructor.newInstance();
		for (Field field : cls.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			if (!object.has(field.getName())) {
				continue;
			}
			Object value = object.get(field.getName());
			if (value == JSONObject.NULL) {
				continue;
			}
			try {
				setField(target, field, value);
			} catch (NumberFormatException e) {
				// a value that does not fit the field's type leaves the field's default
			}
		}
		return target;
	}

	private static void setField(Object target, Field field, Object value) throws Exception {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(target, String.valueOf(value));
		} else if (type == int.class || type == Integer.class) {
			Number n = toNumber(value);
			if (n != null) {
				field.set(target, Integer.valueOf(n.intValue()));
			}
		} else if (type == long.class || type == Long.class) {
			Number n = toNumber(value);
			if (n != null) {
				field.set(target, Long.valueOf(n.longValue()));
			}
		} else if (type == double.class || type == Double.class) {
			Number n = toNumber(value);
			if (n != null) {
				field.set(target, Double.valueOf(n.doubleValue()));
			}
		} else if (type == float.class || type == Float.class) {
			Number n = toNumber(value);
			if (n != null) {
				field.set(target, Float.valueOf(n.floatValue()));
			}
		} else if (type == short.class || type == Short.class) {
			Number n = toNumber(value);
			if (n != null) {
				field.set(target, Short.valueOf(n.shortValue()));
			}
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(target, Boolean.valueOf(toBoolean(value)));
		} else if (type.isInstance(value)) {
			field.set(target, value);
		}
	}

	/**
	 * Numbers as they are; text parsed ("12", "12.5"); booleans as 1/0. Empty text gives null
	 * (the field keeps its default).
	 */
	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		}
		String text = String.valueOf(value).trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			return Double.valueOf(text);
		}
	}

	private static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String text = String.valueOf(value).trim();
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}
}
