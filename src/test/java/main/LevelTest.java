/*
 * Checks that levels load, that the first level tells its story, that crops are planted and
 * removed, and that the record, map and camera code behaves. The phone starts once at the level
 * select and tests run in name order. The first three share one run of level 100; later tests call
 * the loaders and Scroller directly.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Level;
import unnamed.MapLoader;
import unnamed.ShortArrayReader;
import unnamed.Sound;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

	@BeforeClass
	public static void startPhone() {
		toLevelSelect();
	}

	static Object tutorialPages() {
		return field(MainCanvas.class, null, "tutorialPages");
	}

	/**
	 * canStart is private and static, so it is invoked by reflection with no target.
	 */
	static boolean canStart() throws Exception {
		Method m = MainCanvas.class.getDeclaredMethod("canStart");
		m.setAccessible(true);
		return (Boolean) m.invoke(null);
	}

	@Test
	public void a_choosingALevelLoadsIt() {
		key(FIRE);
		// State 2 loads the chosen level, and state 7 is the battle that follows.
		assertEquals(2, Game.gameState);
		waitFor("the battle", () -> Game.gameState == 7);
		assertEquals(100, Game.levelId);
		assertEquals(30, Level.columns);
		// 38 actors are active, indices 0 to 37.
		assertEquals(28 + 10, Game.activeActorCount);
		assertEquals(37, LevelLoader.maxSlot);
		assertNotNull(MainCanvas.actorImages[12]);
		Sound sound = (Sound) field(MainCanvas.class, null, "sound");
		assertEquals("fight", sound.currentTrack);
		assertTrue(sound.playing);
	}

	@Test
	public void b_levelOneTellsItsStory() {
		assertTrue(Game.tutorialActive);
		assertSame(GameText.storyTexts[0], tutorialPages());
		// Fire turns a page once it is fully shown.
		for (int i = 0; i < 10 && tutorialPages() == GameText.storyTexts[0]; i++) {
			// A page turns only once it is fully shown, so each FIRE waits five frames, with ten
			// tries at most.
			frames(5);
			key(FIRE);
		}
		waitFor("the planting guide", () -> tutorialPages() == GameText.storyTexts[2]);
		for (int i = 0; i < 10 && (Integer) field(MainCanvas.class, null, "tutorialPage") == 0; i++) {
			frames(5);
			key(FIRE);
		}
		assertSame(GameText.storyTexts[2], tutorialPages());
		assertEquals(1, field(MainCanvas.class, null, "tutorialPage"));
		for (int i = 0; i < 10 && Game.tutorialActive; i++) {
			frames(5);
			key(FIRE);
		}
		assertFalse(Game.tutorialActive);
		assertEquals(1, MainCanvas.battlePhase);
	}

	@Test
	public void c_planting() throws Exception {
		key(DOWN);
		key(FIRE);
		assertEquals(2, MainCanvas.battlePhase);
		int gold = SaveData.gold;
		key(FIRE);
		assertTrue(Game.actors[0].flags[3]);
		assertEquals(0, Game.actors[0].type);
		// Planting slot 0 costs seedPrice(0) in gold and counts one crop.
		assertEquals(gold - GameValues.seedPrice(0), SaveData.gold);
		assertEquals(1, SaveData.cropCount);
		// Level 100 starts only with every slot planted.
		assertFalse(canStart());
		SaveData.gold = 0;
		keys(RIGHT, FIRE);
		assertEquals("无法种植，金币不足。", message());
		readMessages();
		assertFalse(Game.actors[1].flags[3]);
		// The remove entry takes the crop back.
		keys(RIGHT_SOFT, UP, FIRE, LEFT, FIRE);
		// The right soft key, UP and FIRE pick the remove entry, then LEFT and FIRE empty slot 0
		// and refund the whole price.
		assertFalse(Game.actors[0].flags[3]);
		assertEquals(GameValues.seedPrice(0), SaveData.gold);
		assertEquals(0, SaveData.cropCount);
		SaveData.gold = 1000;
		keys(RIGHT_SOFT, DOWN, FIRE);
		// The same snake over eight slots as BattleTest's plantAndDefend.
		for (int slot = 0; slot < 8; slot++) {
			keys(FIRE, slot % 2 == 0 ? RIGHT : DOWN);
			if (slot % 2 == 1) {
				key(LEFT);
			}
		}
		assertEquals(8, SaveData.cropCount);
		assertTrue(canStart());
		key(LEFT_SOFT);
		waitFor("the defence", () -> MainCanvas.battleMode == 1);
		assertEquals(Scroller.maxX, Game.cameraX);
	}

	@Test
	public void d_everyLevelLoads() {
		for (int level = 100; level <= 108; level++) {
			// A level is left once its seed bar is in.
			waitFor("the seed bar", () -> MainCanvas.battlePhase == 1 || Game.tutorialActive);
			// Each level is started by setting levelId and state 2 directly, skipping any
			// tutorial, and each opens with the camera at 0.
			Game.tutorialActive = false;
			Game.levelId = level;
			Game.gameState = 2;
			waitFor("level " + level, () -> Game.gameState == 7);
			assertEquals(30, Level.columns);
			assertEquals(38, Game.activeActorCount);
			assertEquals(0, Game.cameraX);
		}
	}

	@Test
	public void e_recordAndMapReaders() {
		// An absent resource gives null, while this record holds 110 shorts.
		assertNull(ShortArrayReader.read("/Script2/script100.bin"));
		assertEquals(110, ShortArrayReader.read("/Script1/m_script100.bin").length);
		// An odd last byte is dropped.
		assertArrayEquals(new short[] {0x0102, 0x0304}, ShortArrayReader.read("/truncated.bin"));
		// truncated.bin holds five bytes. After columns 0x0102 and rows 0x0304, the third
		// readShort hits the end of the file and the map keeps 0 columns.
		MapLoader.load("/truncated.bin");
		assertEquals(0, Level.columns);
		MapLoader.load("/m_date/p103.DAT");
		assertEquals(30, Level.columns);
		assertEquals(20, Level.rows);
	}

	@Test
	public void f_actorsComeFromTheRecords() {
		// maxSlot is lowered first so the check shows loadScripts raising it to 37. scriptData
		// ends up holding 308 + 110 shorts.
		LevelLoader.maxSlot = 28;
		LevelLoader.loadScripts(105);
		assertEquals(37, LevelLoader.maxSlot);
		assertEquals(308 + 110, Engine.scriptData.length);
		Actor crop = Game.actors[1];
		assertEquals(1, crop.type);
		assertTrue(crop.flags[2] && crop.flags[5]);
		assertFalse(crop.flags[3]);
		// Record positions become fixed point with 8 fraction bits, so pixel 96 is 96 << 8.
		assertEquals(96 << 8, crop.x);
		assertEquals(179 << 8, crop.y);
		assertEquals(14, Game.actors[10].type);
		assertEquals(458 << 8, Game.actors[10].x);
		assertEquals(5, Game.actors[37].type);
		assertEquals(390 << 8, Game.actors[37].x);
		assertEquals(290 << 8, Game.actors[37].y);
	}

	@Test
	public void g_theCameraStaysOnTheMap() {
		Scroller.scrollTo(10000, 10000, false);
		assertEquals(Scroller.maxX, Game.cameraX);
		assertEquals(Scroller.maxY, Game.cameraY);
		// An animated scroll past the left edge marks the camera busy, with its target clamped to
		// scrollX 120. Each update then moves the camera at most 16 pixels until it stops at 0.
		Scroller.scrollTo(-50, 0, true);
		assertTrue(Game.busy);
		assertEquals(0, Scroller.scrollX - 120);
		int x = Game.cameraX;
		while (Game.busy) {
			MainCanvas.scroller.update(false);
			assertTrue(x - Game.cameraX <= 16);
			x = Game.cameraX;
		}
		assertEquals(0, Game.cameraX);
	}

	@Test
	public void h_whenPlantingMayStop() throws Exception {
		// Level 101 may start with one crop. Level 100 needs seed 2 opened or all eight slots
		// planted.
		Game.levelId = 101;
		SaveData.cropCount = 0;
		assertFalse(canStart());
		SaveData.cropCount = 1;
		assertTrue(canStart());
		Game.levelId = 100;
		SaveData.seedUnlocked[2] = false;
		assertFalse(canStart());
		SaveData.seedUnlocked[2] = true;
		assertTrue(canStart());
		SaveData.seedUnlocked[2] = false;
		SaveData.cropCount = 8;
		assertTrue(canStart());
	}
}
