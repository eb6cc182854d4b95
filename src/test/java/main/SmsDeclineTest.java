/*
 * Reaches the free-message prompt through SmsUnlockTest's setup and declines it, then waits for
 * the game loop to stop and the MIDlet to be destroyed.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SmsDeclineTest {

	@Test
	public void decliningTheUnlockEndsTheGame() {
		SmsUnlockTest.startPhone();
		assertEquals(6, SmsUnlockTest.state());
		keys(FIRE, RIGHT_SOFT);
		waitFor("the loop to end", () -> Game.gameState == 0);
		waitFor("the MIDlet to be destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != cMIDlet.instance);
	}
}
