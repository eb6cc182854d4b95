package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress, the figures of a level being played, and the save slots. A slot has a
 * main record (recordPrefix + slot) with the progress and the time it was saved, and a gate record
 * (recordPrefix + "gate" + slot) with a level left from the pause menu.
 */
final class SaveData {
	static final String recordPrefix = "farm";
	static boolean[] slotUsed = new boolean[2];
	static int[] saveMonth = new int[2];
	static int[] saveDay = new int[2];
	static int[] saveHour = new int[2];
	static int[] saveMinute = new int[2];

	// Progress. Entry 0 of seedUnlocked and towerUnlocked is the remove entry of the bars; entry 8
	// of levelUnlocked is the extreme level 108.
	static int gold;
	static boolean[] seedUnlocked = new boolean[6];
	static boolean[] towerUnlocked = new boolean[8];
	static boolean[] levelUnlocked = new boolean[9];
	static int[] towerLevel = new int[8];

	// The level being played
	static int leaves;
	static int wave;
	static int cropCount;
	static int cropLoss;
	static int spawnedInWave;
	static int killedInWave;

	// Per level: waves, enemy type of each wave, x where enemies enter, and the bonus for keeping
	// every crop
	static final int[] waveCounts = {3, 3, 4, 4, 5, 5, 6, 6, 8};
	static final int[][] waveEnemies = {
		{12, 12, 13},
		{12, 13, 14},
		{13, 14, 15, 15},
		{14, 15, 16, 16},
		{15, 16, 16, 17, 17},
		{16, 17, 17, 18, 18},
		{17, 18, 18, 19, 19, 20},
		{18, 19, 19, 20, 20, 20},
		{16, 17, 18, 19, 19, 20, 20, 20}
	};
	static final int[] spawnX = {458, 458, 458, 458, 458, 458, 458, 458, 458};
	static final int[] levelGoal = {100, 150, 200, 250, 300, 350, 400, 450, 600};
	// Leaves that plant tower types 5-11
	private static final int[] TOWER_COST = {50, 75, 100, 125, 150, 200, 175};

	static {
		reset();
	}

	// A new game: 500 gold, the first seed, tower and level.
	static void reset() {
		gold = 500;
		for (int i = 0; i < seedUnlocked.length; i++) {
			seedUnlocked[i] = i < 2;
		}
		for (int i = 0; i < towerUnlocked.length; i++) {
			towerUnlocked[i] = i < 2;
			towerLevel[i] = 1;
		}
		for (int i = 0; i < levelUnlocked.length; i++) {
			levelUnlocked[i] = i == 0;
		}
	}

	static boolean hasGold(int amount) {
		return gold >= amount;
	}

	static void spendGold(int amount) {
		gold -= amount;
	}

	static void addGold(int amount) {
		gold += amount;
	}

	static void addLeaves(int amount) {
		leaves += amount;
	}

	static boolean buyCrop(int type) {
		if (!hasGold(GameValues.seedPrice(type))) {
			return false;
		}
		spendGold(GameValues.seedPrice(type));
		return true;
	}

	static void refundCrop(int type) {
		addGold(GameValues.seedPrice(type));
	}

	static int towerCost(int type) {
		return TOWER_COST[type - 5];
	}

	static boolean buyTower(int type) {
		if (leaves < towerCost(type)) {
			return false;
		}
		leaves -= towerCost(type);
		return true;
	}

	// Enemy types are 12-20.
	static int enemyHealth(int type) {
		return 60 + (type - 12) * 30;
	}

	static int goldValue(int enemyType) {
		return 10 + (enemyType - 12) * 5;
	}

	static int leafValue(int enemyType) {
		return 10 + (enemyType - 12) * 2;
	}

	// Health an attack of power takes from an enemy with the given defence; at least 1.
	static int damage(int power, int defence) {
		return Math.max(1, power - defence);
	}

	// The level's bonus, in proportion to the crops kept.
	static int levelBonus() {
		return cropCount == 0 ? 0 : levelGoal[Game.levelId % 100] * (cropCount - cropLoss) / cropCount;
	}

	// Grades 0-2 of the result screen
	static int cropGrade() {
		return cropCount - cropLoss >= 8 ? 2 : cropCount - cropLoss >= 4 ? 1 : 0;
	}

	static int goalGrade() {
		return cropLoss == 0 ? 2 : cropLoss < 3 ? 1 : 0;
	}

	static int bonusGrade() {
		int goal = levelGoal[Game.levelId % 100];
		return levelBonus() >= goal ? 2 : levelBonus() * 2 >= goal ? 1 : 0;
	}

	static void save(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Calendar now = Calendar.getInstance();
			saveMonth[slot] = now.get(Calendar.MONTH) + 1;
			saveDay[slot] = now.get(Calendar.DAY_OF_MONTH);
			saveHour[slot] = now.get(Calendar.HOUR_OF_DAY);
			saveMinute[slot] = now.get(Calendar.MINUTE);
			out.writeInt(saveMonth[slot]);
			out.writeInt(saveDay[slot]);
			out.writeInt(saveHour[slot]);
			out.writeInt(saveMinute[slot]);
			out.writeInt(gold);
			writeFlags(out, seedUnlocked);
			writeFlags(out, towerUnlocked);
			writeFlags(out, levelUnlocked);
			for (int i = 0; i < towerLevel.length; i++) {
				out.writeInt(towerLevel[i]);
			}
			writeRecord(recordPrefix + slot, bytes.toByteArray());
			slotUsed[slot] = true;
		}
		catch (Exception e) {
			System.out.println("Save:err-" + e);
		}
	}

	// Reads the slot's progress; false when the slot has no save.
	static boolean load(int slot) {
		byte[] record = readRecord(recordPrefix + slot);
		slotUsed[slot] = record != null;
		if (record == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			saveMonth[slot] = in.readInt();
			saveDay[slot] = in.readInt();
			saveHour[slot] = in.readInt();
			saveMinute[slot] = in.readInt();
			gold = in.readInt();
			readFlags(in, seedUnlocked);
			readFlags(in, towerUnlocked);
			readFlags(in, levelUnlocked);
			for (int i = 0; i < towerLevel.length; i++) {
				towerLevel[i] = in.readInt();
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	// Puts the progress back as the slot holds it, or as a new game when it holds none.
	static void restore(int slot) {
		if (!load(slot)) {
			reset();
		}
	}

	// Whether a level was left in the slot; if so, that level is the one to load.
	static boolean inLevel(int slot) {
		byte[] record = readRecord(recordPrefix + "gate" + slot);
		if (record == null) {
			return false;
		}
		Game.levelId = ((record[0] & 0xff) << 24) | ((record[1] & 0xff) << 16) | ((record[2] & 0xff) << 8)
				| (record[3] & 0xff);
		return true;
	}

	// Writes the level being played, its figures and every actor, to the slot's gate record.
	static void saveField(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(Game.levelId);
			out.writeInt(gold);
			out.writeInt(leaves);
			out.writeInt(wave);
			out.writeInt(cropCount);
			out.writeInt(cropLoss);
			out.writeInt(spawnedInWave);
			out.writeInt(killedInWave);
			out.writeInt(MainCanvas.leafCoins);
			out.writeInt(Game.activeActorCount);
			for (int i = 0; i < Game.activeActorCount; i++) {
				Actor a = Game.actors[i];
				writeFlags(out, a.flags);
				out.writeInt(a.type);
				out.writeInt(a.state);
				out.writeInt(a.x);
				out.writeInt(a.y);
				out.writeInt(a.health);
			}
			writeRecord(recordPrefix + "gate" + slot, bytes.toByteArray());
		}
		catch (Exception e) {
			System.out.println("SaveField:err-" + e);
		}
	}

	// Restores the level left in the slot, if it is the level being loaded.
	static boolean loadField(int slot) {
		byte[] record = readRecord(recordPrefix + "gate" + slot);
		if (record == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			if (in.readInt() != Game.levelId) {
				return false;
			}
			gold = in.readInt();
			leaves = in.readInt();
			wave = in.readInt();
			cropCount = in.readInt();
			cropLoss = in.readInt();
			spawnedInWave = in.readInt();
			killedInWave = in.readInt();
			MainCanvas.leafCoins = in.readInt();
			int n = Math.min(in.readInt(), Game.activeActorCount);
			for (int i = 0; i < n; i++) {
				Actor a = Game.actors[i];
				readFlags(in, a.flags);
				a.type = in.readInt();
				a.state = in.readInt();
				a.x = in.readInt();
				a.y = in.readInt();
				a.health = in.readInt();
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	private static void writeFlags(DataOutputStream out, boolean[] flags) throws java.io.IOException {
		out.writeByte(flags.length);
		for (int i = 0; i < flags.length; i++) {
			out.writeBoolean(flags[i]);
		}
	}

	private static void readFlags(DataInputStream in, boolean[] flags) throws java.io.IOException {
		int n = in.readByte();
		for (int i = 0; i < n; i++) {
			boolean b = in.readBoolean();
			if (i < flags.length) {
				flags[i] = b;
			}
		}
	}

	private static void writeRecord(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() > 0) {
			store.setRecord(1, data, 0, data.length);
		}
		else {
			store.addRecord(data, 0, data.length);
		}
		store.closeRecordStore();
	}

	// The first record of the store, or null when there is none.
	private static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		}
		catch (Exception e) {
			return null;
		}
	}
}
