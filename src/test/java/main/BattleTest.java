/*
 * Plays level 101 on the emulated phone by keys and touches, covering planting, towers, waves,
 * pausing, losing and winning. The phone starts once, and each test goes on from the game state
 * the previous one left, so the enforced name order is part of every test's setup. Private members
 * are reached by reflection.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run sorted by name, not as written, so c_pauseMenuAndCatalogue runs before d_theNuke.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	@BeforeClass
	public static void startPhone() {
		toLevelSelect();
		// Opening level index 1 makes the second entry of the level select playable. DOWN, FIRE
		// then picks it, and that entry must be level 101.
		SaveData.levelUnlocked[1] = true;
		keys(DOWN, FIRE);
	}

	// Plants crops in the first slots of level 101 and starts the defence.
	static void plantAndDefend(int crops) {
		waitFor("level 101", () -> Game.gameState == 7 && Game.levelId == 101 && MainCanvas.battlePhase == 1);
		keys(DOWN, FIRE);
		for (int slot = 0; slot < crops; slot++) {
			// Even slots are planted and then RIGHT is pressed; odd ones are planted and then DOWN
			// and LEFT. The cursor so snakes over left-right pairs, one DOWN apart.
			keys(FIRE, slot % 2 == 0 ? RIGHT : DOWN);
			if (slot % 2 == 1) {
				key(LEFT);
			}
		}
		key(LEFT_SOFT);
		waitFor("the defence", () -> MainCanvas.battleMode == 1 && MainCanvas.battleState == 1);
	}

	// Plays the level again from its start, as the game over screen's 再次挑战 does.
	static void retry(int crops) {
		// Forces the game over screen from any state, so the left soft key restarts the level.
		MainCanvas.showGameOver();
		key(LEFT_SOFT);
		plantAndDefend(crops);
	}

	static boolean invasionPending() {
		return (Boolean) field(MainCanvas.class, cMIDlet.controller, "invasionPending");
	}

	@Test
	public void a_defence() {
		plantAndDefend(8);
		assertTrue(invasionPending());
		// Left and right move the map while held.
		key(LEFT);
		waitFor("the scroll", () -> !Game.busy);
		int x = Game.cameraX;
		// The defence opens with the camera at Scroller.maxX, as LevelTest's c_planting asserts,
		// so LEFT must have moved it at least 16 pixels.
		assertTrue(x <= Scroller.maxX - 16);
		key(RIGHT);
		waitFor("the scroll", () -> Game.cameraX > x);
		// Three mushroom shooters in slots 28-30
		keys(DOWN, FIRE, FIRE);
		// The cursor starts on slot 28. After the first shooter 150 leaves remain and after the
		// third 50, so each shooter costs (150 - 50) / 2 = 50.
		assertEquals(5, Game.actors[28].type);
		assertTrue(Game.actors[28].flags[3]);
		assertEquals(150, SaveData.leaves);
		keys(FIRE, RIGHT, FIRE, FIRE, RIGHT, FIRE);
		assertTrue(Game.actors[30].flags[3]);
		assertEquals(50, SaveData.leaves);
		// With no leaves the next plant is refused and slot 31 stays empty.
		SaveData.leaves = 0;
		keys(FIRE, RIGHT, FIRE);
		assertEquals("无法种植，叶币不足。", message());
		readMessages();
		assertFalse(Game.actors[31].flags[3]);
		// The clear entry takes the tower in slot 31 - 1 away, and it is planted again.
		keys(UP, FIRE, LEFT, FIRE);
		assertFalse(Game.actors[30].flags[3]);
		SaveData.leaves = 50;
		keys(DOWN, FIRE, FIRE);
		assertTrue(Game.actors[30].flags[3]);
		waitFor("the countdown", () -> !invasionPending());
		int gold = SaveData.gold;
		int leaves = SaveData.leaves;
		waitFor("a zombie shot down and paid for", () -> SaveData.gold > gold && SaveData.leaves > leaves);
		assertTrue(SaveData.killedInWave > 0 || SaveData.wave > 0);
	}

	@Test
	public void b_aWaveEndsWhenSixZombiesHaveEnded() {
		int wave = SaveData.wave;
		// Six ended zombies close a wave: the wave number goes up, the spawn count restarts at 0
		// and a new countdown is pending.
		SaveData.killedInWave = 6;
		waitFor("the next wave", () -> SaveData.wave == wave + 1);
		assertEquals(0, SaveData.spawnedInWave);
		assertTrue(invasionPending());
	}

	@Test
	public void d_theNuke() {
		retry(8);
		for (int i = 1; i < 8; i++) {
			SaveData.towerUnlocked[i] = true;
		}
		SaveData.leaves = 1000;
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(6, selectedEntry());
		key(FIRE);
		for (int i = 0; i < 12 && MainCanvas.cursorSlot < 37; i++) {
			key(RIGHT);
		}
		key(FIRE);
		assertEquals(10, Game.actors[37].type);
		assertEquals(1, MainCanvas.leafCoins);
		// The keypad on the screen: its 0 takes aim.
		touch(120, 282);
		// State 3 is aiming, with this tower as the current actor. Codes 48 to 57 are the MIDP
		// number keys, so 52 (key 4) moves the aim left and 53 (key 5) fires.
		assertEquals(3, MainCanvas.battleState);
		assertEquals(37, cMIDlet.controller.currentActor);
		int aimX = (Integer) field(Actor.class, Game.actors[37], "aimX");
		key(52);
		assertTrue((Integer) field(Actor.class, Game.actors[37], "aimX") < aimX);
		Actor zombie = Game.actors[16];
		// A zombie placed on the tower's own spot with 1000 health is inside the blast and
		// survives it. Its loss is therefore exactly one hit of attackPower(10, 0).
		zombie.x = Game.actors[37].x;
		zombie.y = Game.actors[37].y;
		zombie.health = 1000;
		zombie.flags[3] = true;
		zombie.setType(20, 0);
		key(53);
		waitFor("the blast", () -> MainCanvas.battleState == 1);
		assertEquals(1000 - GameValues.attackPower(10, 0), zombie.health);
		// Taken off the field so it plays no part in later tests.
		zombie.flags[3] = false;
		// Recharging: 0 does nothing.
		key(48);
		assertEquals(1, MainCanvas.battleState);
	}

	@Test
	public void c_pauseMenuAndCatalogue() {
		retry(8);
		key(LEFT_SOFT);
		assertEquals(9, Game.gameState);
		key(FIRE);
		assertEquals(7, Game.gameState);
		boolean sound = Game.soundDefault;
		keys(LEFT_SOFT, DOWN, FIRE);
		assertEquals(!sound, Game.soundDefault);
		// This path ends in state 11. From there the right soft key backs out one level at a time,
		// 11 to 9 to 7, and in the battle it opens the catalogue, state 52.
		keys(FIRE, DOWN, FIRE);
		assertEquals(11, Game.gameState);
		key(RIGHT_SOFT);
		assertEquals(9, Game.gameState);
		key(RIGHT_SOFT);
		assertEquals(7, Game.gameState);
		key(RIGHT_SOFT);
		assertEquals(52, Game.gameState);
		SaveData.towerUnlocked[2] = true;
		key(RIGHT);
		assertEquals(1, field(MainCanvas.class, cMIDlet.controller, "towerColumn"));
		key(RIGHT_SOFT);
		assertEquals(7, Game.gameState);
	}

	@Test
	public void e_losing() {
		// Without towers, the zombies take the one crop.
		retry(1);
		// With one crop and no towers nothing stops the zombies. The run ends in state 9 with
		// gameOver set and one crop lost.
		waitFor("the game over", () -> Game.gameState == 9);
		assertTrue((Boolean) field(MainCanvas.class, null, "gameOver"));
		assertEquals(1, SaveData.cropLoss);
		key(LEFT_SOFT);
		waitFor("the level again", () -> Game.gameState == 7 && MainCanvas.battlePhase == 1);
		assertEquals(101, Game.levelId);
		assertEquals(0, SaveData.cropLoss);
		// The seed bar left on its second entry: the level select still opens on level 100.
		key(DOWN);
		MainCanvas.showGameOver();
		// The game over screen's right soft key opens the level select (51) with its cursor at
		// entry 0, not on the seed bar's entry.
		key(RIGHT_SOFT);
		assertEquals(51, Game.gameState);
		assertEquals(0, selectedEntry());
	}

	@Test
	public void f_winning() {
		retry(2);
		waitFor("the countdown", () -> !invasionPending());
		int gold = SaveData.gold;
		// Setting the wave to level index 1's wave count makes the level end without fighting it
		// out.
		SaveData.wave = SaveData.waveCounts[1];
		// The level end shows its first message a frame after battleState turns 7.
		waitFor("the level end", () -> message() != null);
		assertEquals(7, MainCanvas.battleState);
		assertEquals("恭喜！您可以种荔枝种子了。", message());
		readMessages();
		key(FIRE);
		waitFor("the tower message", () -> message() != null);
		assertEquals("恭喜！寒冰菇炮塔植物功能开启。", message());
		readMessages();
		key(FIRE);
		assertEquals(GameText.attackDescription(2), message());
		// Only this message is read: the next one waits for the level select.
		for (int i = 0; i < 4 && GameText.attackDescription(2).equals(message()); i++) {
			key(FIRE);
		}
		waitFor("the result screen", () -> MainCanvas.battleMode == 2);
		assertTrue(SaveData.seedUnlocked[3] && SaveData.towerUnlocked[3] && SaveData.levelUnlocked[2]);
		// Two crops were planted, so the pay is two harvests of crop 0 plus the level bonus.
		assertEquals(gold + 2 * GameValues.harvestPrice(0) + SaveData.levelBonus(), SaveData.gold);
		assertEquals("顺利过关，开启新的关卡！", message());
		assertFalse(SaveData.inLevel(1));
		key(FIRE);
		assertEquals(51, Game.gameState);
		SaveData.reset();
		assertTrue(SaveData.load(1));
		assertTrue(SaveData.levelUnlocked[2]);
	}

	@Test
	public void g_theLastLevelOpensTheExtremeMode() throws Exception {
		readMessages();
		Game.levelId = 107;
		Game.subState = 5;
		Method end = MainCanvas.class.getDeclaredMethod("updateLevelEnd");
		end.setAccessible(true);
		end.invoke(cMIDlet.controller);
		assertTrue(SaveData.levelUnlocked[8]);
		assertEquals("您以顺利通过所有关卡。极限模式开启，欢迎挑战！", message());
	}

	@Test
	public void h_shotsHitAndDropsPay() throws Exception {
		for (int[] slot : MainCanvas.effectSlots) {
			slot[0] = 0;
		}
		Actor zombie = Game.actors[8];
		zombie.flags[3] = true;
		zombie.x = 200 << 8;
		zombie.y = 260 << 8;
		zombie.setType(12, 0);
		zombie.health = 60;
		// Two shots, up and down: only the one going down reaches the zombie.
		MainCanvas.spawnEffect(1, 200, 214, 2, 0, 20);
		Method update = MainCanvas.class.getDeclaredMethod("updateEffects");
		update.setAccessible(true);
		update.invoke(cMIDlet.controller);
		// The zombie loses 20 (60 to 40). Slot 0 still holds behaviour 1, slot 1 is empty, and
		// actor 18 turns into an active type 21 drop.
		assertEquals(40, zombie.health);
		assertEquals(1, MainCanvas.effectSlots[0][0]);
		assertEquals(0, MainCanvas.effectSlots[1][0]);
		assertEquals(21, Game.actors[18].type);
		assertTrue(Game.actors[18].flags[3]);
		int gold = SaveData.gold;
		MainCanvas.spawnEffect(3, Game.cameraX + 150, Game.cameraY + 12, 1, 0, 14);
		update.invoke(cMIDlet.controller);
		assertEquals(gold + SaveData.goldValue(14), SaveData.gold);
	}
}
