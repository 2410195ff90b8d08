/*
 * Turns JSON from org.json objects or text into beans with one shared Gson; the org.json overloads
 * go through toString and reuse the text overloads. Empty input gives an empty list or null. Text
 * that isn't a JSON array makes getAsJsonArray throw.
 */
package com.android.hmkj.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson conversions of the server's JSON into the beans (field names = JSON keys).
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	/** The beans of a JSON array; an absent or empty array gives an empty list. */
	public static <T> List<T> gsonToList(JSONArray json, Class<T> cls) {
		return gsonToList(json == null ? null : json.toString(), cls);
	}

	/** The beans of a JSON array text; an empty text gives an empty list. */
	public static <T> List<T> gsonToList(String json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (Stringutil.isEmptyString(json)) {
			return list;
		}
		// Each element is converted on its own with cls, so the list holds real cls objects
		// despite erased generics.
		JsonArray array = JsonParser.parseString(json).getAsJsonArray();
		for (JsonElement elem : array) {
			list.add(gson.fromJson(elem, cls));
		}
		return list;
	}

	/** The bean of a JSON object, or null for an absent object. */
	public static <T> T gsonToBean(JSONObject json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		return gson.fromJson(json.toString(), cls);
	}

	/** The bean of a JSON object text, or null for an empty text. */
	public static <T> T gsonToBean(String json, Class<T> cls) {
		if (Stringutil.isEmptyString(json)) {
			return null;
		}
		return gson.fromJson(json, cls);
	}

	/**
	 * This is the counterpart of gsonToBean; a null object gives the text "null".
	 */
	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
