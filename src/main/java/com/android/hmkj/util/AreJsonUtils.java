/*
 * initDatas builds three parallel lists in one pass. For province i, pcityInfolist.get(i) holds
 * its cities and Procitydislist.get(i).get(j) holds the districts of city j, so the same indices
 * pick one entry on each wheel. readAsset reads the asset text as UTF-8.
 */
package com.android.hmkj.util;

import android.content.Context;

import com.android.hmkj.entity.ProCityDisInfo;
import com.android.hmkj.entity.ProCityInfo;
import com.android.hmkj.entity.ProvinceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The province / city / district tables of the address picker (MyAddrNewActivity), read from the
 * app's asset "area.json":
 * [{"name":"广东省","city":[{"name":"广州市","area":[{"name":"天河区"}, ...]}, ...]}, ...].
 * The lists stay null until initDatas has run; each run reads the file again and replaces them.
 */
public class AreJsonUtils {

	public static final String FILE_NAME = "area.json";

	public static ArrayList<ProvinceInfo> proviceInfos;
	/** The cities of each province, in the order of proviceInfos. */
	public static ArrayList<ArrayList<ProCityInfo>> pcityInfolist;
	/** The districts of each city of each province. */
	public static ArrayList<ArrayList<ArrayList<ProCityDisInfo>>> Procitydislist;

	public static void initDatas(Context context) {
		ArrayList<ProvinceInfo> provinces = new ArrayList<ProvinceInfo>();
		ArrayList<ArrayList<ProCityInfo>> cities = new ArrayList<ArrayList<ProCityInfo>>();
		ArrayList<ArrayList<ArrayList<ProCityDisInfo>>> districts = new ArrayList<ArrayList<ArrayList<ProCityDisInfo>>>();
		try {
			JSONArray array = new JSONArray(readAsset(context, FILE_NAME));
			for (int i = 0; i < array.length(); i++) {
				JSONObject province = array.getJSONObject(i);
				provinces.add(new ProvinceInfo(province));
				ArrayList<ProCityInfo> cityList = new ArrayList<ProCityInfo>();
				ArrayList<ArrayList<ProCityDisInfo>> cityDisList = new ArrayList<ArrayList<ProCityDisInfo>>();
				JSONArray cityArray = province.optJSONArray("city");
				// A province without a "city" array gets an empty city list, which keeps the
				// indices aligned.
				for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
					JSONObject city = cityArray.getJSONObject(j);
					cityList.add(new ProCityInfo(city));
					ArrayList<ProCityDisInfo> disList = new ArrayList<ProCityDisInfo>();
					JSONArray areaArray = city.optJSONArray("area");
					for (int k = 0; areaArray != null && k < areaArray.length(); k++) {
						disList.add(new ProCityDisInfo(areaArray.getJSONObject(k)));
					}
					if (disList.isEmpty()) {
						// the wheel needs an entry on each level: the city stands for itself
						disList.add(new ProCityDisInfo(city));
					}
					cityDisList.add(disList);
				}
				cities.add(cityList);
				districts.add(cityDisList);
			}
		} catch (IOException e) {
			// On a read or parse error, whatever was read so far is kept and the lists are still
			// published. They may be empty but are never null.
			CLog.e("AreJsonUtils", "read " + FILE_NAME + " failed: " + e);
		} catch (JSONException e) {
			CLog.e("AreJsonUtils", "parse " + FILE_NAME + " failed: " + e);
		}
		// The lists are built locally and published only at the end. proviceInfos is set last, so
		// on the same thread, once it is non-null the other two lists are set as well.
		pcityInfolist = cities;
		Procitydislist = districts;
		proviceInfos = provinces;
	}

	static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed in finally, also when reading fails.
			in.close();
		}
	}
}
