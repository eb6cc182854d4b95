package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the game as the phone does, in MicroEmulator's headless mode, and plays it by keys.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	// Starts the MIDlet and waits for the music prompt.
	static void start() {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.cMIDlet"});
		waitFor("the music prompt", () -> Game.gameState == 8);
	}

	// Starts the MIDlet, answers the music prompt and waits for the main menu.
	static void toMainMenu() {
		start();
		key(LEFT_SOFT);
		waitFor("the main menu", () -> Game.gameState == 5);
	}

	// A new game in slot 1, on to the level select.
	static void toLevelSelect() {
		toMainMenu();
		keys(FIRE, FIRE, FIRE, FIRE, FIRE);
		assertEquals(51, Game.gameState);
	}

	static void frames(int n) {
		try {
			Thread.sleep(100L * n);
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// Keys and touches go through the emulator's event queue, as the phone's keypad sends them,
	// so that they never land in the middle of a frame's paint.
	static org.microemu.DisplayAccess display() {
		return org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	// Presses a key for a frame after the screen has drawn, and lets the release be seen.
	static void key(int code) {
		frames(1);
		display().keyPressed(code);
		frames(1);
		display().keyReleased(code);
		frames(2);
	}

	static void keys(int... codes) {
		for (int code : codes) {
			key(code);
		}
	}

	static void touch(int x, int y) {
		frames(1);
		display().pointerPressed(x, y);
		frames(1);
		display().pointerReleased(x, y);
		frames(2);
	}

	// The message shown, or null
	static String message() {
		return ((String[]) field(MainCanvas.class, null, "messageQueue"))[0];
	}

	// The entry the cursor of a bar or of the level select is on: selScroll + selIndex
	static int selectedEntry() {
		return (Integer) field(MainCanvas.class, null, "selScroll") + (Integer) field(MainCanvas.class, null, "selIndex");
	}

	// Fire until every message is read.
	static void readMessages() {
		for (int i = 0; i < 8 && message() != null; i++) {
			key(FIRE);
		}
		assertNull(message());
	}

	static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what + " (game state " + Game.gameState + ")");
				}
				Thread.sleep(20);
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void setField(Class<?> c, Object o, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
