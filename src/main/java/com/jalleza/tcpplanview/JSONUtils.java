package com.jalleza.tcpplanview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The leaf members of a JSON message (values that are no object or array): their names and
 * their values as text, as two parallel lists in message order. Array elements take the array's
 * name. null for text that does not parse.
 */
class JSONUtils {
	static LinkedList<String> getTagStringList(String json) {
		return getLeaves(json, true);
	}

	static LinkedList<String> getValueStringList(String json) {
		return getLeaves(json, false);
	}

	private static LinkedList<String> getLeaves(String json, boolean tags) {
		LinkedList<String> list = new LinkedList<String>();
		try {
			addLeaves(list, "", new JSONTokener(json).nextValue(), tags);
		} catch (Exception e) {
			return null;
		}
		return list;
	}

	private static void addLeaves(LinkedList<String> list, String name, Object value, boolean tags) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				addLeaves(list, key, object.get(key), tags);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) addLeaves(list, name, array.get(i), tags);
		} else {
			list.add(tags ? name : String.valueOf(value));
		}
	}
}
