/*
 * Drives the game with simulated key presses to check save slot 1 through a new game, the
 * character and mode menus, tower upgrades, saving on entering a level, leaving and resuming it,
 * and deleting the slot. The last two tests call the SaveData record and purchase methods
 * directly. Tests run in name order, and each starts from the screen and data the previous one
 * left. Renaming, reordering or running one alone breaks the chain.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveSlotsTest {

	@BeforeClass
	public static void startPhone() {
		// Reaches the main menu once for the whole class; no test resets it afterwards.
		toMainMenu();
	}

	@Test
	public void a_newGameGoesToTheCharacterSelect() {
		// FIRE on the main menu reaches state 18 without marking slot 1 as used; the slot is only
		// written in e_, once normal mode is entered.
		key(FIRE);
		assertEquals(18, Game.gameState);
		assertFalse(SaveData.slotUsed[1]);
		keys(FIRE, FIRE);
		assertEquals(50, Game.gameState);
	}

	@Test
	public void b_characterSelect() {
		key(RIGHT);
		assertEquals(1, field(MainCanvas.class, null, "subSelection"));
		key(RIGHT);
		// A second RIGHT wraps from entry 1 back to 0, so the select has exactly two entries.
		assertEquals(0, field(MainCanvas.class, null, "subSelection"));
		key(RIGHT_SOFT);
		assertEquals(5, Game.gameState);
		// Ends at state 12 with subSelection at 1, the menu the next tests start their DOWN
		// presses from.
		keys(FIRE, FIRE, FIRE, LEFT, FIRE);
		assertEquals(12, Game.gameState);
		assertEquals(1, field(MainCanvas.class, null, "subSelection"));
	}

	@Test
	public void c_extremeModeIsLockedUntilLevelEight() {
		keys(DOWN, FIRE);
		assertEquals("闯关模式通关后，可打开金锁，开启极限模式。", message());
		readMessages();
		assertEquals(12, Game.gameState);
	}

	@Test
	public void d_towerUpgrade() {
		keys(DOWN, FIRE);
		assertEquals(52, Game.gameState);
		// Only the first tower is unlocked.
		key(RIGHT);
		assertEquals(0, field(MainCanvas.class, cMIDlet.controller, "towerColumn"));
		keys(FIRE, FIRE);
		// With the starting gold the upgrade is refused, and the tower stays at level 1.
		assertTrue(message().startsWith("升级失败！"));
		readMessages();
		assertEquals(1, SaveData.towerLevel[1]);
		// Gold is set so a successful upgrade leaves exactly 1000. For example, a cost of 300
		// gives 1300 before and 1000 after, which shows the full upgradeCost(1) was charged once.
		SaveData.gold = 1000 + GameValues.upgradeCost(1);
		keys(FIRE, FIRE);
		assertEquals("升级成功！", message());
		readMessages();
		assertEquals(2, SaveData.towerLevel[1]);
		assertEquals(1000, SaveData.gold);
		// Unlocking the second tower lets RIGHT move to column 1; LEFT goes back to the first
		// tower for the cap check.
		SaveData.towerUnlocked[2] = true;
		key(RIGHT);
		assertEquals(1, field(MainCanvas.class, cMIDlet.controller, "towerColumn"));
		key(LEFT);
		// At level 40 the upgrade is refused, and neither the level nor the gold changes.
		SaveData.towerLevel[1] = 40;
		SaveData.gold = 10000;
		keys(FIRE, FIRE);
		assertEquals("炮塔已到达顶级！", message());
		readMessages();
		assertEquals(40, SaveData.towerLevel[1]);
		assertEquals(10000, SaveData.gold);
		// Restores level 2 and 500 gold, because f_ expects towerLevel[1] to still be 2 after
		// reading the slot back.
		SaveData.towerLevel[1] = 2;
		SaveData.gold = 500;
		key(RIGHT_SOFT);
		assertEquals(12, Game.gameState);
	}

	@Test
	public void e_normalModeSavesAndOpensTheLevelSelect() {
		keys(DOWN, FIRE);
		assertEquals(51, Game.gameState);
		assertTrue(SaveData.slotUsed[1]);
		// Only level 100 is open.
		key(DOWN);
		assertEquals(0, field(MainCanvas.class, null, "selIndex"));
		key(RIGHT_SOFT);
		assertEquals(12, Game.gameState);
		key(FIRE);
		// Once the second level is open, DOWN reaches it, and that entry starts level 101.
		SaveData.levelUnlocked[1] = true;
		keys(DOWN, FIRE);
		assertEquals(101, Game.levelId);
		// State 7 is not reached at once, so it is polled.
		waitFor("the level", () -> Game.gameState == 7);
	}

	@Test
	public void f_leavingALevelKeepsItInTheSlot() {
		// Plant a crop, start the defence, then leave by the pause menu.
		waitFor("the seed bar", () -> MainCanvas.battlePhase == 1);
		keys(DOWN, FIRE, FIRE, LEFT_SOFT);
		waitFor("the defence", () -> MainCanvas.battleMode == 1 && MainCanvas.battleState == 1);
		// Gold is read after the crop was bought, so the resumed level must bring back the amount
		// after purchase.
		int gold = SaveData.gold;
		key(LEFT_SOFT);
		assertEquals(9, Game.gameState);
		keys(DOWN, DOWN, DOWN, FIRE);
		assertEquals(5, Game.gameState);
		assertTrue(SaveData.inLevel(1));
		// Reading the slot goes back into level 101 with the crop planted.
		SaveData.reset();
		Game.levelId = 0;
		keys(FIRE, FIRE, FIRE, FIRE);
		waitFor("the level", () -> Game.gameState == 7);
		assertEquals(101, Game.levelId);
		// Actor 0's flags[3] and a cropCount of 1 show that the crop planted before leaving came
		// back.
		assertTrue(Game.actors[0].flags[3]);
		assertEquals(1, SaveData.cropCount);
		assertEquals(gold, SaveData.gold);
		assertEquals(2, SaveData.towerLevel[1]);
	}

	@Test
	public void g_theGateRestoresOnlyItsOwnLevel() {
		// The slot holds level 101 from f_, so loadField restores only when Game.levelId matches
		// that level.
		Game.levelId = 100;
		assertFalse(SaveData.loadField(1));
		Game.levelId = 101;
		assertTrue(SaveData.loadField(1));
	}

	@Test
	public void h_deleteEmptiesTheSlot() {
		waitFor("the seed bar", () -> MainCanvas.battlePhase == 1);
		key(LEFT_SOFT);
		waitFor("the defence", () -> MainCanvas.battleMode == 1 && MainCanvas.battleState == 1);
		// Left with the tower bar on its second entry
		keys(DOWN, LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
		assertTrue(SaveData.inLevel(1));
		// These presses delete slot 1 from the menu, after which load and inLevel both report
		// nothing stored.
		keys(FIRE, FIRE, RIGHT, FIRE, FIRE);
		assertFalse(SaveData.slotUsed[1]);
		assertFalse(SaveData.load(1));
		assertFalse(SaveData.inLevel(1));
		key(RIGHT_SOFT);
		assertEquals(5, Game.gameState);
		// A new game's level select opens on level 100.
		keys(FIRE, FIRE, FIRE, FIRE, FIRE);
		assertEquals(51, Game.gameState);
		// After deletion, a new game's level list opens on entry 0, not on the 101 entry used
		// before.
		assertEquals(0, selectedEntry());
	}

	@Test
	public void i_recordsRoundTrip() {
		SaveData.reset();
		SaveData.gold = 1234;
		SaveData.seedUnlocked[3] = true;
		SaveData.towerUnlocked[5] = true;
		SaveData.levelUnlocked[8] = true;
		SaveData.towerLevel[7] = 9;
		// save(0) stamps saveMinute[0]; the value is kept to check that load restores it.
		SaveData.save(0);
		int minute = SaveData.saveMinute[0];
		SaveData.reset();
		// Setting -1 makes sure the equality below comes from load and not from a leftover value.
		SaveData.saveMinute[0] = -1;
		assertTrue(SaveData.load(0));
		assertEquals(1234, SaveData.gold);
		assertTrue(SaveData.seedUnlocked[3] && SaveData.towerUnlocked[5] && SaveData.levelUnlocked[8]);
		// seedUnlocked[4] stays false, so load does not set flags next to the saved ones.
		assertFalse(SaveData.seedUnlocked[4]);
		assertEquals(9, SaveData.towerLevel[7]);
		assertEquals(minute, SaveData.saveMinute[0]);

		Game.levelId = 104;
		SaveData.leaves = 77;
		SaveData.wave = 2;
		SaveData.cropCount = 3;
		SaveData.cropLoss = 1;
		SaveData.spawnedInWave = 4;
		SaveData.killedInWave = 2;
		Actor a = Game.actors[9];
		a.flags[3] = true;
		a.type = 15;
		a.state = 2;
		// Positions are given shifted left by 8, so 300 << 8 is 76800.
		a.x = 300 << 8;
		a.y = 200 << 8;
		a.health = 42;
		SaveData.saveField(0);
		// Cleared so that each value checked below must come from slot 0's field record.
		SaveData.leaves = SaveData.wave = SaveData.cropCount = SaveData.cropLoss = 0;
		a.flags[3] = false;
		a.type = a.state = a.x = a.y = a.health = 0;
		Game.levelId = 0;
		// inLevel(0) also puts the saved level id, 104, back into Game.levelId.
		assertTrue(SaveData.inLevel(0));
		assertEquals(104, Game.levelId);
		assertTrue(SaveData.loadField(0));
		assertEquals(77, SaveData.leaves);
		assertEquals(2, SaveData.wave);
		assertEquals(3, SaveData.cropCount);
		assertEquals(1, SaveData.cropLoss);
		assertEquals(4, SaveData.spawnedInWave);
		assertEquals(2, SaveData.killedInWave);
		assertTrue(a.flags[3]);
		assertEquals(15, a.type);
		assertEquals(2, a.state);
		assertEquals(300 << 8, a.x);
		assertEquals(200 << 8, a.y);
		assertEquals(42, a.health);
	}

	@Test
	public void j_buyingAndRefunding() {
		// One gold more than seed 2's price, so buying it leaves exactly 1.
		SaveData.gold = GameValues.seedPrice(2) + 1;
		assertTrue(SaveData.buyCrop(2));
		assertEquals(1, SaveData.gold);
		// With 1 gold, buying seed 0 is refused and no gold is taken.
		assertFalse(SaveData.buyCrop(0));
		assertEquals(1, SaveData.gold);
		// refundCrop(2) returns the full seed price.
		SaveData.refundCrop(2);
		assertEquals(GameValues.seedPrice(2) + 1, SaveData.gold);
		// Leaves equal tower 8's cost, so buying it spends everything, and tower 5 is then refused
		// with none left.
		SaveData.leaves = SaveData.towerCost(8);
		assertTrue(SaveData.buyTower(8));
		assertEquals(0, SaveData.leaves);
		assertFalse(SaveData.buyTower(5));
	}
}
