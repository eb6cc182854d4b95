package main;

/**
 * Turns the records of Engine.scriptData into the level's actors, one actor per record.
 */
final class ScriptRunner {
	static int cursor;
	static int step;

	// Makes room for the actors of a script of the given length in shorts.
	static void allocate(int length) {
		Game.actors = new Actor[length / Engine.scriptRecordSize];
	}

	static void init() {
		for (int i = 0; i < Game.actors.length; i++) {
			Game.actors[i] = new Actor();
		}
		Game.activeActorCount = Game.actors.length;
		reset();
	}

	/**
	 * Puts every actor back as its record describes it: field 0 the type, field 2 the flag bits
	 * (bit k sets flags[k]), fields 7 and 8 the position in pixels.
	 */
	static void reset() {
		short[] data = Engine.scriptData;
		for (int i = 0; i < Game.activeActorCount; i++) {
			int r = i * Engine.scriptRecordSize;
			Actor actor = Game.actors[i];
			for (int k = 0; k < actor.flags.length; k++) {
				actor.flags[k] = (data[r + 2] >> k & 1) != 0;
			}
			actor.x = data[r + 7] << 8;
			actor.y = data[r + 8] << 8;
			actor.setType(data[r], 0);
		}
	}
}
