/*
 * Checks that the app's entity classes read server JSON into their own fields, and that they
 * survive a trip through an Intent. Member maps the server's id, name and uname keys onto userid,
 * username and userphone. CPinfo, NoticeMinfo, Mcinfo and a downGGBean parsed by GsonUtil are put
 * in one Intent as Serializable extras. The Intent is written into a Parcel and rebuilt, and their
 * nested JSON lists are read back from the copy.
 */
package com.android.hmkj.entity;

import android.content.Intent;
import android.os.Parcel;

import com.android.hmkj.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EntityJsonTest {

	@Test
	public void memberReadsTheServerFieldsAndTurnsTextNullIntoNull() throws Exception {
		Member m = new Member(new JSONObject("{\"id\":\"7\",\"name\":\"null\",\"uname\":\"13800000000\",\"nickname\":\"小王\"}"));
		assertEquals("7", m.userid);
		// The literal text "null" sent for name comes out as a real null, not as the four-letter
		// string.
		assertNull(m.username);
		assertEquals("13800000000", m.userphone);
		assertEquals("小王", m.nickname);
		// logo_img is not in the JSON at all and reads as an empty string, not null.
		assertEquals("", m.logo_img);
	}

	/** Screens hand these on as Serializable extras (a product to its code dialog, a notice to its page): with
	 *  their JSON lists they go through a Parcel and come back whole. */
	@Test
	public void entitiesWithTheirJsonListsPassThroughAParcel() throws Exception {
		String items = "[{\"id\":\"100101\",\"p_name\":\"宫保鸡丁\",\"suk\":\"白色\"}]";
		// All four extras embed the same one-item items list, so every assertion below looks for
		// the same id, p_name or suk after the trip.
		Intent out = new Intent()
				.putExtra("cpinfo", new CPinfo(new JSONObject("{\"p_id\":\"1001\",\"standards\":" + items + ",\"pBanner\":{\"show_img_url_1\":\"a.png\"}}")))
				.putExtra("messinfo", new NoticeMinfo(new JSONObject("{\"mc_name\":\"川味小馆\",\"products\":" + items + "}")))
				.putExtra("mcinfo", new Mcinfo(new JSONObject("{\"name\":\"川味小馆\",\"products\":" + items + "}")))
				.putExtra("gg", GsonUtil.gsonToList(new JSONArray("[{\"attr_name\":\"规格\",\"detail\":" + items + "}]"), downGGBean.class).get(0));
		Parcel parcel = Parcel.obtain();
		out.writeToParcel(parcel, 0);
		// Rewinds the parcel to its start after writing; without this, createFromParcel would read
		// from the end and find nothing.
		parcel.setDataPosition(0);
		Intent in = Intent.CREATOR.createFromParcel(parcel);
		CPinfo p = (CPinfo) in.getSerializableExtra("cpinfo");
		// p.arrays holds the list that the JSON gave under standards, and p.pBanner the pBanner
		// object.
		assertEquals("100101", p.arrays.getJSONObject(0).getString("id"));
		assertEquals("a.png", p.pBanner.getString("show_img_url_1"));
		assertEquals("宫保鸡丁", ((NoticeMinfo) in.getSerializableExtra("messinfo")).products.getJSONObject(0).getString("p_name"));
		assertEquals("宫保鸡丁", ((Mcinfo) in.getSerializableExtra("mcinfo")).products.getJSONObject(0).getString("p_name"));
		assertEquals("白色", ((downGGBean) in.getSerializableExtra("gg")).detail.get(0).suk);
	}
}
