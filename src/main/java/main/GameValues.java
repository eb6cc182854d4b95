package main;

/**
 * The fixed figures of crops and towers. Crop types are 0-4, tower types 5-11; tower type t has
 * its level at index t - 4 of SaveData.towerLevel.
 */
final class GameValues {
	private static final int[] SEED_PRICE = {50, 80, 120, 160, 200};
	private static final int[] HARVEST_PRICE = {100, 170, 260, 350, 450};
	// Attack of tower types 5-11 at level 1, and what each further level adds
	private static final int[] ATTACK = {20, 12, 10, 40, 15, 200, 0};
	private static final int[] ATTACK_STEP = {2, 1, 1, 4, 2, 20, 0};

	static int seedPrice(int type) {
		return SEED_PRICE[type];
	}

	static int harvestPrice(int type) {
		return HARVEST_PRICE[type];
	}

	// The attack of a tower type, levelsAhead levels above its current level.
	static int attackPower(int type, int levelsAhead) {
		return ATTACK[type - 5] + ATTACK_STEP[type - 5] * (towerLevel(type - 4) - 1 + levelsAhead);
	}

	static int towerLevel(int index) {
		return SaveData.towerLevel[index];
	}

	// Gold that raises the tower at index by one level
	static int upgradeCost(int index) {
		return 100 + 100 * towerLevel(index);
	}
}
