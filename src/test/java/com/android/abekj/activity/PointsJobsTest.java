package com.android.abekj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.junit.Test;

import java.math.BigDecimal;

import shopserver.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Points home (daily sign-in, ad reward), points ledger, converting points. */
public class PointsJobsTest extends ShopTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** From Home's points image, the sign-in adds the day's points once and shows the success dialog; the button
	 *  then says 已签到. */
	@Test
	public void signInAddsPointsOnce() {
		Customer c = login("13800000000");
		open(MainActivity.class);
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.tv_jf);
		Intent i = started(home);
		assertEquals(mineJfActivity.class.getName(), i.getComponent().getClassName());
		mineJfActivity a = open(mineJfActivity.class, i);
		waitUntil("points", () -> text(a, R.id.tv_jf_num).equals("积分:200"));
		assertEquals("立即签到", text(a, R.id.tv_qd));
		assertEquals("今日剩余5次", text(a, R.id.tv_left_num));

		click(a, R.id.tv_qd);
		waitUntil("points after sign-in", () -> text(a, R.id.tv_jf_num).equals("积分:205"));
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("show_qd");
		assertNotNull(d);
		assertEquals("签到成功", ((TextView) d.getView().findViewById(com.iBookStar.R.id.tv_title)).getText().toString());
		assertEquals("已签到", text(a, R.id.tv_qd));
		assertFalse(a.findViewById(R.id.tv_qd).isEnabled());
		assertEquals("1", text(a, R.id.tv_04));
		assertEquals(new BigDecimal("205"), c.points);
	}

	/** Sign-in refusal: a second sign-in on the same day is refused (button off on a new visit, server says so). */
	@Test
	public void secondSignInThatDayIsRefused() {
		Customer c = login("13800000000");
		mineJfActivity a = open(mineJfActivity.class);
		waitUntil("points", () -> text(a, R.id.tv_jf_num).equals("积分:200"));
		click(a, R.id.tv_qd);
		waitUntil("sign-in", () -> text(a, R.id.tv_jf_num).equals("积分:205"));

		mineJfActivity again = open(mineJfActivity.class);
		waitUntil("second visit", () -> text(again, R.id.tv_qd).equals("已签到"));
		assertFalse(again.findViewById(R.id.tv_qd).isEnabled());
		again.findViewById(R.id.tv_qd).performClick(); // a tap that got through before the refresh
		waitForToast("今日已签到");
		assertEquals(new BigDecimal("205"), c.points);
	}

	/** Two quick taps on 签到: the first signs in and the second is refused before the first's answer is shown; the
	 *  success box shows the first's answer and the refusal is told. */
	@Test
	public void doubleTapSignInShowsTheSuccessAndTheRefusal() throws Exception {
		Customer c = login("13800000000");
		mineJfActivity a = open(mineJfActivity.class);
		waitUntil("points", () -> text(a, R.id.tv_jf_num).equals("积分:200"));
		a.findViewById(R.id.tv_qd).performClick();
		answered(a, 4101);
		a.findViewById(R.id.tv_qd).performClick();
		answered(a, 36865);
		idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("show_qd");
		assertEquals("签到成功", ((TextView) d.getView().findViewById(com.iBookStar.R.id.tv_title)).getText().toString());
		assertEquals("今日已签到", toast());
		waitUntil("points after sign-in", () -> text(a, R.id.tv_jf_num).equals("积分:205"));
		assertEquals(new BigDecimal("205"), c.points);
	}

	/** The sign-in's success box is still up when the user leaves the screen (Home, or the ad's own screen), and a
	 *  reward claim (what closing an ad sends) succeeds meanwhile: the screen stays, and back on it the points are
	 *  the new ones. */
	@Test
	public void claimAnsweredWhileTheScreenIsAwayKeepsIt() throws Exception {
		Customer c = login("13800000000");
		org.robolectric.android.controller.ActivityController<mineJfActivity> ctl = org.robolectric.Robolectric.buildActivity(mineJfActivity.class).setup();
		mineJfActivity a = ctl.get();
		waitUntil("points", () -> text(a, R.id.tv_jf_num).equals("积分:200"));
		click(a, R.id.tv_qd);
		waitUntil("sign-in", () -> text(a, R.id.tv_jf_num).equals("积分:205"));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("show_qd").isVisible());
		ctl.pause().stop();
		Thread claim = new Thread(() -> {
			try {
				a.QdData(1);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		claim.start();
		claim.join();
		idle();
		ctl.restart().start().resume();
		waitUntil("points after the claim", () -> text(a, R.id.tv_jf_num).equals("积分:215"));
		assertEquals(new BigDecimal("215"), c.points);
	}

	/** Waits, without letting the screen handle it, until the answer of a request has reached its handler. */
	private static void answered(mineJfActivity a, int what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!a.handler.hasMessages(what)) {
			assertTrue("no answer " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The ad reward: the ad SDK has no ad (onError), so no reward is claimed and the points stay; the rules dialog
	 *  shows the server's rules. */
	@Test
	public void adRewardWithoutAdClaimsNothing() throws Exception {
		Customer c = login("13800000000");
		mineJfActivity a = open(mineJfActivity.class);
		waitUntil("points", () -> text(a, R.id.tv_jf_num).equals("积分:200"));
		click(a, R.id.liner_reward);
		Thread.sleep(300);
		idle();
		assertEquals(new BigDecimal("200"), c.points);
		assertEquals(5, c.adHitNum);
		assertEquals("今日剩余5次", text(a, R.id.tv_left_num));

		click(a, R.id.tv_jf_gz); // the rules
		DialogFragment rules = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("show_tip");
		assertTrue(hasText(rules.getView(), "每日签到得5积分，观看视频每次得10积分，每日5次。"));
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof android.view.ViewGroup)
			for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++)
				if (hasText(((android.view.ViewGroup) v).getChildAt(k), text)) return true;
		return false;
	}

	/** The points home links to the ledger, which lists the sign-in row. */
	@Test
	public void ledgerListsSignIn() {
		login("13800000000");
		mineJfActivity home = open(mineJfActivity.class);
		waitUntil("points", () -> text(home, R.id.tv_jf_num).equals("积分:200"));
		click(home, R.id.tv_qd);
		waitUntil("sign-in", () -> text(home, R.id.tv_jf_num).equals("积分:205"));
		click(home, R.id.tv_jf_mx);
		Intent i = started(home);
		assertEquals(mineJfDetailsAct.class.getName(), i.getComponent().getClassName());

		mineJfDetailsAct a = open(mineJfDetailsAct.class, i);
		RecyclerView list = a.findViewById(R.id.acountlist);
		waitUntil("ledger row", () -> list.getAdapter().getItemCount() == 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		assertTrue(shows(a, "签到"));
		assertTrue(shows(a, "+5"));
		assertTrue(shows(a, "剩余积分:205"));
	}

	/** Converting points moves them into the consumption balance; the success tip closes the screen. */
	@Test
	public void convertPointsToBalance() {
		Customer c = login("13800000000");
		mineJfActivity home = open(mineJfActivity.class);
		click(home, R.id.tv_jf_dh);
		MineJfDhAct a = open(MineJfDhAct.class, started(home));
		waitUntil("convertible points", () -> "可兑换积分200".equals(((TextView) a.findViewById(R.id.ed_input)).getHint().toString()));
		assertEquals("1积分可兑换0.01元消费抵用金", text(a, R.id.tv_03));

		type(a, R.id.ed_input, "150");
		click(a, R.id.tv_save);
		waitUntil("success tip", () -> a.getSupportFragmentManager().findFragmentByTag("show_tip") != null);
		assertEquals(new BigDecimal("50"), c.points);
		assertEquals(new BigDecimal("101.50"), c.depositBalance);
	}

	/** Converting points after a look at the investment tab and a trip out (the mini program): the screen is back on the points tab and
	 *  saving converts into the consumption balance it shows. */
	@Test
	public void convertAfterReturningFromInvestmentTab() {
		Customer c = login("13800000000");
		BigDecimal invest = c.investBalance;
		org.robolectric.android.controller.ActivityController<MineJfDhAct> ctl = org.robolectric.Robolectric.buildActivity(MineJfDhAct.class).setup();
		MineJfDhAct a = ctl.get();
		click(a, R.id.tv_02);
		waitUntil("investment tab", () -> "1积分可兑换0.01元投资金".equals(text(a, R.id.tv_03)));
		ctl.pause().stop().restart().start().resume();
		waitUntil("points tab", () -> "1积分可兑换0.01元消费抵用金".equals(text(a, R.id.tv_03)));
		type(a, R.id.ed_input, "150");
		click(a, R.id.tv_save);
		waitUntil("success tip", () -> a.getSupportFragmentManager().findFragmentByTag("show_tip") != null);
		assertEquals(new BigDecimal("101.50"), c.depositBalance);
		assertEquals(invest, c.investBalance);
	}

	/** Conversion refusal: more points than the customer has are refused with the server's message. */
	@Test
	public void convertingMoreThanHeldIsRefused() {
		Customer c = login("13800000000");
		MineJfDhAct a = open(MineJfDhAct.class);
		waitUntil("convertible points", () -> "可兑换积分200".equals(((TextView) a.findViewById(R.id.ed_input)).getHint().toString()));
		type(a, R.id.ed_input, "500");
		click(a, R.id.tv_save);
		waitForToastShown("积分不足");
		assertEquals(new BigDecimal("200"), c.points);
		assertEquals(new BigDecimal("100.00"), c.depositBalance);
	}
}
