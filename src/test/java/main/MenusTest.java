/*
 * Follows the game from launch through the main menu, settings, help, pausing, touch soft keys,
 * text wrapping and exit. A daemon thread samples the game state and load progress throughout, so
 * the first test can check the launch sequence after it has passed. Tests run by name and share
 * one phone, and z_exitEndsTheGame ends it last.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.DialogBox;
import unnamed.ScreenInfo;
import unnamed.Sound;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
	/**
	 * Vector is synchronized, since the watch thread appends to it while tests read it.
	 */
	static final Vector<Integer> states = new Vector<>();
	static int topProgress;

	@BeforeClass
	public static void startPhone() {
		Thread watch = new Thread(() -> {
			while (true) {
				// Only changes are recorded, so the list is the sequence of distinct states.
				if (states.isEmpty() || states.lastElement() != Game.gameState) {
					states.add(Game.gameState);
				}
				// controller stays null until the MIDlet creates it.
				if (cMIDlet.controller != null) {
					topProgress = Math.max(topProgress, (Integer) field(MainCanvas.class, cMIDlet.controller, "loadProgress"));
				}
				frames(0);
				Thread.yield();
			}
		});
		// As a daemon, the thread does not keep the JVM alive after the tests.
		watch.setDaemon(true);
		watch.start();
		toMainMenu();
	}

	static Sound sound() {
		return (Sound) field(MainCanvas.class, null, "sound");
	}

	@Test
	public void a_startRunsLogoMusicPromptLoadingThenMenu() {
		waitFor("the watch to see the menu", () -> states.lastElement() == 5);
		// The states run logo (1), music prompt (8), loading (6), then the menu (5).
		assertEquals("[1, 8, 6, 5]", states.toString());
		assertTrue(topProgress >= 90);
		assertTrue(Game.soundDefault);
		// Every resource of the loading screen is there.
		assertNotNull(Game.musterAnimation.image);
		assertEquals(105, Game.musterAnimation.frames.length);
		for (int i = 0; i < 22; i++) {
			assertNotNull("animation " + i, Game.animations[i].actions);
		}
		for (String name : new String[] {"moneyIcon", "listImage", "lvupImage"}) {
			assertNotNull(name, field(MainCanvas.class, cMIDlet.controller, name));
		}
		assertNotNull(((Image[]) field(MainCanvas.class, null, "splashImages"))[4]);
		assertNotNull(MainCanvas.hitNumImages[2]);
	}

	@Test
	public void b_menuMovesAndWraps() {
		// Entries run 1 to 5, so UP from 1 wraps to 5.
		assertEquals(1, Game.menuIndex);
		key(UP);
		assertEquals(5, Game.menuIndex);
		key(DOWN);
		assertEquals(1, Game.menuIndex);
		// A held key counts once, and a press released before the next frame still counts.
		display().keyPressed(DOWN);
		frames(5);
		display().keyReleased(DOWN);
		frames(2);
		assertEquals(2, Game.menuIndex);
		// 50 is the MIDP number key 2, which moves up like UP even when it is released before a
		// frame sees it.
		display().keyPressed(50);
		display().keyReleased(50);
		frames(3);
		assertEquals(1, Game.menuIndex);
	}

	@Test
	public void c_settingsToggleTheMusic() {
		// Entry 2 opens settings (11), where FIRE toggles the music.
		keys(DOWN, FIRE);
		assertEquals(11, Game.gameState);
		assertTrue(sound().playing);
		key(FIRE);
		assertFalse(Game.soundDefault);
		assertFalse(sound().playing);
		key(FIRE);
		assertTrue(Game.soundDefault);
		assertTrue(sound().playing);
		assertEquals("ui", sound().currentTrack);
		key(RIGHT_SOFT);
		assertEquals(5, Game.gameState);
	}

	@Test
	public void d_helpAndAboutScroll() {
		keys(DOWN, FIRE);
		assertEquals(11, Game.gameState);
		keys(DOWN, DOWN, DOWN, UP);
		assertEquals(2, field(DialogBox.class, null, "scroll"));
		// The box shows (280 - 39) / fontHeight lines, so 15 lines with a 16-pixel font. Scrolling
		// stops when the last line reaches the bottom.
		int visible = (280 - 39) / ScreenInfo.fontHeight;
		assertEquals(GameText.introText.length - visible, field(DialogBox.class, null, "scrollMax"));
		key(RIGHT_SOFT);
		assertEquals(5, Game.gameState);
		keys(DOWN, FIRE);
		key(DOWN);
		// The support lines all fit, so there is nothing to scroll.
		assertEquals(0, field(DialogBox.class, null, "scroll"));
		key(RIGHT_SOFT);
		assertEquals(5, Game.gameState);
		assertEquals(4, Game.menuIndex);
	}

	@Test
	public void e_pausingTheAppPausesAndTheNextKeyOnlyResumes() {
		// startApp does not unpause the game. The first key only resumes the game and its music,
		// leaving menuIndex at 4, and only the next DOWN moves the cursor.
		cMIDlet.instance.pauseApp();
		frames(2);
		assertTrue(Game.paused);
		assertFalse(sound().playing);
		cMIDlet.instance.startApp();
		assertFalse(Game.hidden);
		key(DOWN);
		assertFalse(Game.paused);
		assertTrue(sound().playing);
		assertEquals(4, Game.menuIndex);
		key(DOWN);
		assertEquals(5, Game.menuIndex);
	}

	@Test
	public void f_softKeyStripsActAsSoftKeys() {
		keys(DOWN, DOWN);
		assertEquals(2, Game.menuIndex);
		// From entry 2, the left strip acts as the left soft key.
		touch(20, 310);
		assertEquals(11, Game.gameState);
		// An edge pixel maps to no key.
		touch(40, 310);
		assertEquals(11, Game.gameState);
		touch(220, 310);
		assertEquals(5, Game.gameState);
	}

	@Test
	public void g_textWrapsAndPages() {
		String text = "勤劳的农场主让我们来种植作物吧！首先在工具栏中选择草莓种子。";
		int width = 5 * ScreenInfo.charWidth;
		// Every line fits the width and the lines join back into the text, so wrapping loses no
		// character.
		String[] lines = DialogBox.wrap(text, ScreenInfo.font, width);
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			assertTrue(ScreenInfo.font.stringWidth(line) <= width);
			all.append(line);
		}
		assertEquals(text, all.toString());
		Graphics g = Image.createImage(240, 320).getGraphics();
		DialogBox.resetScroll(false);
		// The text is revealed over several draws, so one draw leaves it incomplete and eleven
		// finish it.
		DialogBox.drawWrapped(g, text, 0, 0, 0, width, 2 * ScreenInfo.fontHeight);
		assertFalse(DialogBox.isComplete());
		for (int i = 0; i < 10; i++) {
			DialogBox.drawWrapped(g, text, 0, 0, 0, width, 2 * ScreenInfo.fontHeight);
		}
		assertTrue(DialogBox.isComplete());
		int pages = 1;
		while (DialogBox.nextPage()) {
			assertFalse(DialogBox.isComplete());
			DialogBox.complete();
			pages++;
		}
		// The box is two lines high, so the page count is the line count halved and rounded up: 7
		// lines make 4 pages.
		assertEquals((lines.length + 1) / 2, pages);
		assertFalse(DialogBox.hasMorePages());
		DialogBox.resetScroll(false);
	}

	@Test
	public void z_exitEndsTheGame() {
		// The previous test left menuIndex at 2, so two UPs wrap it to 5, the exit entry.
		keys(UP, UP);
		assertEquals(5, Game.menuIndex);
		key(FIRE);
		waitFor("the loop to end", () -> Game.gameState == 0);
		waitFor("the MIDlet to be destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != cMIDlet.instance);
	}
}
