/*
 * Checks the battle's rules by calling Actor and MainCanvas methods directly, without the
 * emulator: killing, slowing and burning, taking crops, leaving the map and towers shooting.
 * Before each test the field is rebuilt with 38 blank actors at level 101, the effect slots are
 * emptied and the saved data is reset.
 */
package main;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The battle's rules, run on actors alone, without the phone.
 */
public class RulesTest {

	@Before
	public void emptyField() {
		Game.actors = new Actor[38];
		for (int i = 0; i < Game.actors.length; i++) {
			Game.actors[i] = new Actor();
		}
		Game.activeActorCount = 38;
		Game.levelId = 101;
		Game.gameState = 7;
		for (int[] slot : MainCanvas.effectSlots) {
			slot[0] = 0;
		}
		SaveData.reset();
		SaveData.killedInWave = SaveData.cropLoss = 0;
		Scroller.maxX = 240;
	}

	static Actor put(int slot, int type, int x, int y) {
		Actor a = Game.actors[slot];
		a.flags[3] = true;
		a.x = x << 8;
		a.y = y << 8;
		a.setType(type, 0);
		// Types 12 and up are zombies and start with their full health.
		if (type >= 12) {
			a.health = SaveData.enemyHealth(type);
		}
		return a;
	}

	/**
	 * Counts the effect slots whose behaviour, held in slot[0], is the given one.
	 */
	static int effects(int behaviour) {
		int n = 0;
		for (int[] slot : MainCanvas.effectSlots) {
			if (slot[0] == behaviour) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void stepTowardMovesTheLongAxisBySpeed() throws Exception {
		Method step = MainCanvas.class.getDeclaredMethod("stepToward", int.class, int.class, int.class, int.class, int.class);
		step.setAccessible(true);
		// The long axis moves by the speed and the short axis in proportion: 20 * 8 / 80 = 2, and
		// 10 * 8 / 80 = 1.
		assertArrayEquals(new int[] {8, 2}, (int[]) step.invoke(null, 80, 20, 0, 0, 8));
		assertArrayEquals(new int[] {-1, -8}, (int[]) step.invoke(null, 0, 0, 10, 80, 8));
		// Within one step of the target, the long axis stops.
		assertArrayEquals(new int[] {0, 0}, (int[]) step.invoke(null, 5, 0, 0, 0, 8));
	}

	@Test
	public void aZombieDiesAtNoHealthAndDropsGoldAndLeaves() {
		Actor zombie = put(8, 15, 300, 250);
		zombie.hit(zombie.health - 1);
		// One point short of death, the zombie stays in state 0. The kill then sets state 4,
		// counts once and spawns effects 5 and 6, with type 15 stored in the first.
		assertEquals(0, zombie.state);
		zombie.hit(SaveData.damage(5, 0));
		assertEquals(4, zombie.state);
		assertEquals(1, SaveData.killedInWave);
		assertEquals(1, effects(5));
		assertEquals(1, effects(6));
		assertEquals(15, MainCanvas.effectSlots[0][7]);
		// A dead zombie is not hit or counted again.
		zombie.hit(100);
		assertEquals(1, SaveData.killedInWave);
		assertEquals(1, SaveData.damage(3, 10));
	}

	@Test
	public void slowAndBurnRunOut() {
		put(0, 0, 67, 179);
		Actor zombie = put(8, 12, 400, 300);
		zombie.slowed = true;
		zombie.slowTime = 2;
		zombie.update(8);
		// While slowed the zombie moves 1 pixel an update instead of 2, until slowTime runs out
		// after two updates.
		assertEquals(399, zombie.x >> 8);
		zombie.update(8);
		assertFalse(zombie.slowed);
		assertEquals(397, zombie.x >> 8);
		int health = zombie.health;
		zombie.poisoned = true;
		zombie.poisonTime = 12;
		for (int i = 0; i < 12; i++) {
			zombie.update(8);
		}
		assertFalse(zombie.poisoned);
		// Twelve poisoned updates deal two ticks of a fifth of attackPower(9, 0).
		assertEquals(health - 2 * (GameValues.attackPower(9, 0) / 5), zombie.health);
	}

	@Test
	public void zombiesTakeCropsLeaveAndEndTheGame() {
		Actor near = put(0, 0, 67, 179);
		put(1, 1, 96, 179);
		Actor zombie = put(8, 12, 70, 181);
		zombie.update(8);
		zombie.update(8);
		// Two updates beside slot 0's crop take it: one crop is lost, the zombie is in state 2 and
		// the game keeps running.
		assertFalse(near.flags[3]);
		assertEquals(1, SaveData.cropLoss);
		assertEquals(2, zombie.state);
		assertEquals(7, Game.gameState);
		// The last crop taken ends the game.
		Actor other = put(9, 12, 96, 179);
		// Taking the last crop gives state 9, the game over.
		other.update(9);
		assertEquals(9, Game.gameState);
		// Leaving the map ends the zombie as a kill does.
		zombie.x = (SaveData.spawnX[1] - 1) << 8;
		zombie.y = 320 << 8;
		zombie.update(8);
		assertFalse(zombie.flags[3]);
		assertEquals(1, SaveData.killedInWave);
	}

	@Test
	public void towersShootWhatIsInRange() {
		Actor shooter = put(28, 5, 150, 230);
		Actor zombie = put(8, 12, 400, 300);
		// Out of range there is no shot. In range there is one behaviour 2 effect aimed at actor
		// 8, and none on the next update while the tower reloads.
		shooter.update(28);
		assertEquals(0, effects(2));
		zombie.x = 200 << 8;
		zombie.y = 260 << 8;
		shooter.update(28);
		assertEquals(1, effects(2));
		assertEquals(8, MainCanvas.effectSlots[0][4]);
		// It reloads before the next shot.
		shooter.update(28);
		assertEquals(1, effects(2));
		Actor sunflower = put(29, 6, 210, 230);
		// Type 6 sends out eight behaviour 1 effects, type 7 slows and hurts, and type 11 kills
		// outright.
		sunflower.update(29);
		assertEquals(8, effects(1));
		Actor ice = put(30, 7, 220, 280);
		int health = zombie.health;
		ice.update(30);
		assertTrue(zombie.slowed);
		assertEquals(health - GameValues.attackPower(7, 0), zombie.health);
		Actor eater = put(31, 11, 210, 290);
		eater.update(31);
		assertEquals(4, zombie.state);
	}
}
