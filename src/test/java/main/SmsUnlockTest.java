/*
 * Walks the SMS unlock gate that opens when a level is picked again after a game over: a free
 * message first, then a paid request of 2 messages. Outcomes are chosen by swapping the gateway
 * through reflection. Tests run in name order and carry over SmsUnlockManager's state and
 * SmsGateway's static sentCount. State 6 is the free-message prompt, 0 the payment prompt and 3
 * success.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.DialogBox;
import unnamed.SmsGateway;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsUnlockTest {

	// A gateway whose messages all go through, which only a test may have
	static class PaidGateway extends SmsGateway {
		/**
		 * Totals the message counts passed to send, before any message is transmitted.
		 */
		int asked;

		public void send(int count, String number, String text) {
			asked += count;
			super.send(count, number, text);
		}

		/**
		 * Every message counts as sent, so the base send thread ends with result 0.
		 */
		protected boolean transmit(String number, String text) {
			return true;
		}
	}

	@BeforeClass
	public static void startPhone() {
		toLevelSelect();
		key(FIRE);
		waitFor("level 100", () -> Game.gameState == 7);
		// Lost at once; back to the level select, where a level is picked again
		MainCanvas.showGameOver();
		key(RIGHT_SOFT);
		assertEquals(51, Game.gameState);
		// Picking a level again brings up the unlock prompt that the tests check.
		key(FIRE);
	}

	static int state() {
		// SmsUnlockManager's and DialogBox's static fields are read and written by reflection,
		// with null as the target.
		return (Integer) field(SmsUnlockManager.class, null, "state");
	}

	static String prompt() {
		return (String) field(DialogBox.class, null, "text");
	}

	static void setGateway(SmsGateway gateway) {
		setField(SmsUnlockManager.class, null, "smsGateway", gateway);
	}

	@Test
	public void a_theFreeReceiveFailsUnpaid() {
		assertTrue((Boolean) field(SmsUnlockManager.class, null, "active"));
		assertEquals(6, state());
		assertTrue(prompt().endsWith("请求许可接收游戏信息，需发送一条短信，此条短信免费。是否继续？"));
		assertEquals(2, Game.gameState);
		// The default gateway fails the free message, so state 8 is shown, and FIRE returns to
		// prompt 6.
		keys(FIRE, LEFT_SOFT);
		waitFor("the failure", () -> state() == 8);
		assertEquals("接收游戏信息失败！          ", prompt());
		key(FIRE);
		assertEquals(6, state());
		assertFalse(SmsUnlockManager.paymentCompleted);
	}

	@Test
	public void b_afterTheFreeMessageThePaymentIsAsked() {
		// Once messages go through, the free message succeeds and the payment prompt, state 0,
		// follows.
		setGateway(new PaidGateway());
		keys(FIRE, LEFT_SOFT);
		waitFor("the payment prompt", () -> state() == 0);
		key(UP);
		assertTrue(prompt().contains("需支付信息费4元，需发送2条短信，2元/条（不含通信费），合计4元。是否支付？"));
		assertTrue(prompt().contains("您已成功发送0条短信。只需再发送2条短信便可支付成功。"));
		assertTrue(prompt().endsWith("第一条为免费短息是用来接收游戏信息。"));
		// Unpaid, the payment fails and is asked again.
		setGateway(new SmsGateway());
		// Sending shows state 2 at once; the failure, state 4, only arrives when the gateway
		// thread ends.
		keys(LEFT_SOFT);
		assertEquals(2, state());
		assertEquals("发送中……", prompt());
		key(FIRE);
		waitFor("the failure", () -> state() == 4);
		assertEquals("支付失败！          ", prompt());
		key(FIRE);
		assertEquals(0, state());
		assertFalse(SmsUnlockManager.paymentCompleted);
	}

	@Test
	public void c_paidTheLevelPlaysAndStaysUnlocked() {
		// One message went through before: only the shortfall is sent.
		SmsGateway.sentCount = 1;
		PaidGateway gateway = new PaidGateway();
		setGateway(gateway);
		keys(FIRE, LEFT_SOFT);
		// The request needs 2 messages and 1 is already counted, so send is asked for 2 - 1 = 1.
		assertEquals(1, gateway.asked);
		key(FIRE);
		waitFor("the payment", () -> state() == 3);
		assertTrue(SmsUnlockManager.paymentCompleted);
		assertEquals("支付成功！祝您游戏愉快。", prompt());
		keys(FIRE, FIRE);
		waitFor("the level", () -> Game.gameState == 7);
		assertEquals(100, Game.levelId);
		// The unlock is kept: read back after a restart, no level asks again.
		SmsUnlockManager.paymentCompleted = false;
		SmsUnlockManager.loadState();
		assertTrue(SmsUnlockManager.paymentCompleted);
		MainCanvas.showGameOver();
		keys(RIGHT_SOFT, FIRE);
		// After payment, picking a level leaves the gate inactive.
		assertFalse((Boolean) field(SmsUnlockManager.class, null, "active"));
		waitFor("the level", () -> Game.gameState == 7);
	}

	@Test
	public void d_extraMessagesCarryOver() {
		// Three messages counted against a need of 2 leave 3 - 2 = 1, which is kept both in
		// sentCount and in the record store.
		SmsGateway.sentCount = 3;
		setField(SmsUnlockManager.class, null, "messageCount", 2);
		setField(SmsUnlockManager.class, null, "itemIndex", 0);
		// These fields enter the flow directly at state 1 on item 0, skipping the earlier prompts.
		setField(SmsUnlockManager.class, null, "state", 1);
		setField(SmsUnlockManager.class, null, "active", true);
		key(FIRE);
		key(LEFT_SOFT);
		assertEquals(3, state());
		assertEquals(1, SmsGateway.sentCount);
		assertEquals(1, SmsGateway.readSentCount());
	}
}
