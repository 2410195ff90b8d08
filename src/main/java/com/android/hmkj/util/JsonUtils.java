/*
 * Loads the province, city and bill-type tables from an asset into static fields for the bill
 * payment screen. initDatas builds three fresh collections while walking provinces, then cities,
 * then projects, and swaps them in at the end, so readers see the old tables until then. Entry i
 * of pcityInfolist belongs to entry i of proviceInfos. initDatas must run before proviceInfos or
 * pcityInfolist is read, since both start null.
 */
package com.android.hmkj.util;

import android.content.Context;

import com.android.hmkj.entity.PcityInfo;
import com.android.hmkj.entity.ProjectInfo;
import com.android.hmkj.entity.ProviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The province / city tables of the bill payment screen (BuyWemActivity) and the bill types
 * (projects) each city offers, read from the app's asset "lifecity.json":
 * [{"provinceId":"440000","provinceName":"广东省","city":[{"cityId":"440100","cityName":"广州市",
 * "project":[{"projectId":"1","projectName":"水费"}, ...]}, ...]}, ...].
 * proviceInfos stays null until initDatas has run; each run reads the file again and replaces the
 * tables. mapProjectInfo is keyed by the city name.
 */
public class JsonUtils {

	public static final String FILE_NAME = "lifecity.json";

	public static ArrayList<ProviceInfo> proviceInfos;
	/** The cities of each province, in the order of proviceInfos. */
	public static ArrayList<ArrayList<PcityInfo>> pcityInfolist;
	/** The bill types of each city, by city name. */
	public static Map<String, ArrayList<ProjectInfo>> mapProjectInfo = new HashMap<String, ArrayList<ProjectInfo>>();

	public static void initDatas(Context context) {
		ArrayList<ProviceInfo> provinces = new ArrayList<ProviceInfo>();
		ArrayList<ArrayList<PcityInfo>> cities = new ArrayList<ArrayList<PcityInfo>>();
		Map<String, ArrayList<ProjectInfo>> projects = new HashMap<String, ArrayList<ProjectInfo>>();
		try {
			JSONArray array = new JSONArray(AreJsonUtils.readAsset(context, FILE_NAME));
			for (int i = 0; i < array.length(); i++) {
				JSONObject province = array.getJSONObject(i);
				provinces.add(new ProviceInfo(province));
				ArrayList<PcityInfo> cityList = new ArrayList<PcityInfo>();
				JSONArray cityArray = province.optJSONArray("city");
				// A province without "city" gets an empty list, which keeps its place in
				// pcityInfolist.
				for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
					JSONObject city = cityArray.getJSONObject(j);
					PcityInfo cityInfo = new PcityInfo(city);
					cityList.add(cityInfo);
					ArrayList<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
					JSONArray projectArray = city.optJSONArray("project");
					// A city without "project" maps to an empty list, not to null.
					for (int k = 0; projectArray != null && k < projectArray.length(); k++) {
						projectList.add(new ProjectInfo(projectArray.getJSONObject(k)));
					}
					// Cities are keyed by name, so two cities with the same name share one entry
					// and the later one wins.
					projects.put(cityInfo.cityName, projectList);
				}
				cities.add(cityList);
			}
		} catch (IOException e) {
			// After a read or parse failure the tables are still replaced, holding whatever was
			// read before it (nothing when the file couldn't be read).
			CLog.e("JsonUtils", "read " + FILE_NAME + " failed: " + e);
		} catch (JSONException e) {
			CLog.e("JsonUtils", "parse " + FILE_NAME + " failed: " + e);
		}
		// proviceInfos is assigned last, so in this thread the other two tables are in place once
		// it is non-null.
		pcityInfolist = cities;
		mapProjectInfo = projects;
		proviceInfos = provinces;
	}
}
