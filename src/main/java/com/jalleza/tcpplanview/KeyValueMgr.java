package com.jalleza.tcpplanview;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores a history of values for each key, most recent first and at most maxValuesPerKey of
 * them, in the shared preferences named after the app, so that the values outlive the process.
 */
class KeyValueMgr {
	private final SharedPreferences prefs;
	private final int maxValuesPerKey;

	KeyValueMgr(String appName, int maxValuesPerKey) {
		prefs = AndroidUtils.getInstance().getActivity().getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE);
		this.maxValuesPerKey = maxValuesPerKey;
	}

	// the key's values, index 0 the most recent; empty for a key with none
	private JSONArray getValues(String key) {
		try {
			return new JSONArray(prefs.getString(key, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private int indexOf(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			if (values.optString(i).equals(value)) return i;
		}
		return -1;
	}

	synchronized String getMostRecentValueForKey(String key) {
		return getValueForKeyAtIndex(key, 0);
	}

	/**
	 * Makes the value the key's most recent one. source is 0 for a default, which is stored only
	 * where the key has no value yet, and 1 for a value the user set. Where the value exists
	 * already it is moved to the front rather than stored twice; past maxValuesPerKey values the
	 * oldest is dropped.
	 */
	synchronized void setValueForKey(String key, String value, int source, boolean exists) {
		JSONArray values = getValues(key);
		if (source == 0 && values.length() > 0) return;
		if (exists) values.remove(indexOf(values, value));
		JSONArray newValues = new JSONArray().put(value);
		for (int i = 0; i < values.length() && newValues.length() < maxValuesPerKey; i++) newValues.put(values.optString(i));
		prefs.edit().putString(key, newValues.toString()).commit();
	}

	synchronized boolean valueExists(String key, String value) {
		return (indexOf(getValues(key), value) >= 0);
	}

	synchronized int getNumberOfValues(String key) {
		return (key == null ? 0 : getValues(key).length());
	}

	// null where the key has no value at that index
	synchronized String getValueForKeyAtIndex(String key, int index) {
		JSONArray values = getValues(key);
		return (index >= 0 && index < values.length() ? values.optString(index) : null);
	}

	synchronized boolean delValueForKeyAtIndex(String key, int index) {
		JSONArray values = getValues(key);
		if (index < 0 || index >= values.length()) return false;
		values.remove(index);
		prefs.edit().putString(key, values.toString()).commit();
		return true;
	}
}
