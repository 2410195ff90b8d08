package com.android.hmkj.entity;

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
		assertNull(m.username);
		assertEquals("13800000000", m.userphone);
		assertEquals("小王", m.nickname);
		assertEquals("", m.logo_img);
	}
}
