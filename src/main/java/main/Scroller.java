package main;

import unnamed.Level;

/**
 * Moves the camera (Game.cameraX and cameraY) over the map, and updates and draws the actors of
 * the level.
 */
public final class Scroller {
	// Pixels the camera moves a frame while scrolling
	private static final int SPEED = 16;
	// The x the camera is centred on, after clamping to the map
	static int scrollX;
	// The largest camera position
	static int maxX;
	static int maxY;
	private static int targetX;
	private static int targetY;

	// Fits the camera to the map just loaded and puts it at the map's top left.
	void reset() {
		maxX = Math.max(0, Level.columns * Level.tileWidth - 240);
		maxY = Math.max(0, Level.rows * Level.tileHeight - 320);
		Game.cameraX = Game.cameraY = targetX = targetY = 0;
		scrollX = 120;
		Game.busy = false;
	}

	/**
	 * Centres the camera on (x, y), kept inside the map. smooth scrolls there over the next
	 * updates, setting Game.busy until it arrives; otherwise the camera jumps.
	 */
	static void scrollTo(int x, int y, boolean smooth) {
		targetX = Math.max(0, Math.min(maxX, x - 120));
		targetY = Math.max(0, Math.min(maxY, y - 160));
		scrollX = targetX + 120;
		if (!smooth) {
			Game.cameraX = targetX;
			Game.cameraY = targetY;
		}
		Game.busy = Game.cameraX != targetX || Game.cameraY != targetY;
	}

	private static int approach(int from, int to) {
		return from < to ? Math.min(to, from + SPEED) : Math.max(to, from - SPEED);
	}

	// Moves the camera a step; actors true also runs each actor in use for a frame.
	void update(boolean actors) {
		Game.cameraX = approach(Game.cameraX, targetX);
		Game.cameraY = approach(Game.cameraY, targetY);
		Game.busy = Game.cameraX != targetX || Game.cameraY != targetY;
		if (actors) {
			for (int i = 0; i < Game.activeActorCount; i++) {
				if (Game.actors[i].flags[3]) {
					Game.actors[i].update(i);
				}
			}
		}
	}

	// Draws the actors in use that are visible (flags[2]).
	void draw() {
		for (int i = 0; i < Game.activeActorCount; i++) {
			Actor a = Game.actors[i];
			if (a.flags[3] && a.flags[2]) {
				a.draw();
			}
		}
	}
}
