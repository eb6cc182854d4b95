package main;

/**
 * One thing on the map: a crop (types 0-4) in slots 0-7, an enemy (12-20) in slots 8-17, a hit
 * spark (21) in slots 18-27, a tower (5-11) from slot 28 on. x and y are pixels << 8; an
 * enemy's y is its feet. flags: 0 and 1 mirror it, 2 shows it, 3 the slot is in use. state 4 and
 * above is dying or gone.
 */
final class Actor {
	// Frames between two shots of tower types 5-11
	private static final int[] RELOAD = {12, 18, 24, 30, 24, 360, 72};
	// Range in pixels of tower types 5-11
	private static final int[] RANGE = {90, 90, 70, 200, 70, 0, 50};
	// Radius of the nuke's blast
	private static final int BLAST = 100;
	// Frames a slow or a burn lasts, and frames between two burns
	private static final int EFFECT_TIME = 36;
	private static final int BURN_EVERY = 6;

	boolean[] flags = new boolean[16];
	int type;
	int state;
	int x;
	int y;
	int health;
	boolean slowed;
	int slowTime;
	boolean poisoned;
	int poisonTime;
	Animation animation;
	// Step of the current action
	private int step;
	// Frames until a tower shoots again
	private int timer;
	// Crop slot an enemy walks to
	private int target;
	// The nuke's aim, in pixels
	private int aimX;
	private int aimY;

	void setType(int type, int state) {
		this.type = type;
		animation = Game.animations == null ? null : Game.animations[type];
		timer = 0;
		target = -1;
		setState(state, true);
	}

	// restart starts the state's action from its first step even if the state is unchanged.
	void setState(int state, boolean restart) {
		if (restart || state != this.state) {
			step = 0;
		}
		this.state = state;
	}

	// An enemy loses damage health; at 0 it dies and drops gold and leaves.
	void hit(int damage) {
		if (state >= 4) {
			return;
		}
		health -= damage;
		if (health <= 0) {
			health = 0;
			setState(4, true);
			SaveData.killedInWave++;
			MainCanvas.spawnEffect(3, x >> 8, (y >> 8) - 20, 1, 0, type);
			MainCanvas.spawnEffect(4, x >> 8, (y >> 8) - 20, 1, 0, type);
		}
	}

	// One frame of the actor in slot.
	void update(int slot) {
		if (type >= 5 && type <= 11) {
			updateTower(slot);
		}
		else if (type >= 12 && type <= 20) {
			updateEnemy();
		}
		byte[] action = action();
		if (action != null && ++step >= action.length) {
			step = 0;
			if (type == 21 || state >= 4) {
				// A spark plays once, a death too; then the slot is free.
				flags[3] = false;
				if (state == 4) {
					state = 5;
				}
			}
			else if (state == 1) {
				setState(0, true);
			}
		}
	}

	private byte[] action() {
		if (animation == null || animation.actions == null || animation.actions.length == 0) {
			return null;
		}
		return animation.actions[Math.min(state, animation.actions.length - 1)];
	}

	void draw() {
		byte[] action = action();
		if (action != null) {
			animation.image = MainCanvas.actorImages[type == 13 || type == 14 ? 12 : type];
			animation.draw((x >> 8) - Game.cameraX, (y >> 8) - Game.cameraY, flags[0], flags[1], action[step]);
		}
		if (MainCanvas.battleState == 3 && Game.actors[cMIDlet.controller.currentActor] == this) {
			MainCanvas.spriteDrawer.drawSprite(aimX - 15 - Game.cameraX, aimY - 17 - Game.cameraY, 58);
		}
	}

	private void updateEnemy() {
		if (state >= 4) {
			return;
		}
		if (poisoned) {
			if (--poisonTime <= 0) {
				poisoned = false;
			}
			if (poisonTime % BURN_EVERY == 0) {
				hit(SaveData.damage(GameValues.attackPower(9, 0) / 5, 0));
				if (state >= 4) {
					return;
				}
			}
		}
		if (slowed && --slowTime <= 0) {
			slowed = false;
		}
		// 2 to 4 pixels a frame, by type; half as fast while slowed
		int speed = (2 + (type - 12) / 4) << 8;
		if (slowed) {
			speed >>= 1;
		}
		if (state == 0) {
			if (target < 0 || !Game.actors[target].flags[3]) {
				target = nearestCrop();
				if (target < 0) {
					return;
				}
			}
			Actor crop = Game.actors[target];
			if (walk(crop.x, crop.y, speed)) {
				// The crop is taken and carried away.
				crop.flags[3] = false;
				SaveData.cropLoss++;
				setState(2, true);
				if (nearestCrop() < 0) {
					MainCanvas.showGameOver();
				}
			}
		}
		else if (walk(SaveData.spawnX[Game.levelId % 100] << 8, 320 << 8, speed)) {
			// Gone off the map with the crop: it ends like a killed enemy, so the wave goes on.
			flags[3] = false;
			state = 5;
			SaveData.killedInWave++;
		}
	}

	// Moves towards (tx, ty) by speed on each axis; true once there.
	private boolean walk(int tx, int ty, int speed) {
		int dx = tx - x;
		int dy = ty - y;
		x += Math.max(-speed, Math.min(speed, dx));
		y += Math.max(-speed, Math.min(speed, dy));
		if (dx != 0) {
			flags[0] = dx < 0;
		}
		return x == tx && y == ty;
	}

	private int nearestCrop() {
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < 8; i++) {
			Actor crop = Game.actors[i];
			int d = distance(crop);
			if (crop.flags[3] && d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	private int distance(Actor other) {
		return Math.abs((other.x - x) >> 8) + Math.abs((other.y - y) >> 8);
	}

	// The nearest live enemy in range of this tower, or -1.
	private int nearestEnemy(int range) {
		int best = -1;
		for (int n = 8; n < 17; n++) {
			Actor e = Game.actors[n];
			if (e.flags[3] && e.state < 4 && distance(e) <= range && (best < 0 || distance(e) < distance(Game.actors[best]))) {
				best = n;
			}
		}
		return best;
	}

	private void updateTower(int slot) {
		if (type == 10) {
			updateNuke(slot);
			return;
		}
		if (timer > 0) {
			timer--;
			return;
		}
		int power = GameValues.attackPower(type, 0);
		int range = RANGE[type - 5];
		int enemy = nearestEnemy(range);
		if (enemy < 0) {
			return;
		}
		int sx = x >> 8;
		int sy = (y >> 8) - 20;
		switch (type) {
			case 5:
				MainCanvas.spawnEffect(0, sx, sy, 1, enemy, power);
				break;
			case 6:
				MainCanvas.spawnEffect(1, sx, sy, 8, 0, power);
				break;
			case 8:
				MainCanvas.spawnEffect(2, sx, sy, 1, enemy, power);
				break;
			case 11:
				// Swallows one enemy whole.
				Game.actors[enemy].hit(Game.actors[enemy].health);
				break;
			default:
				// 7 slows and 9 burns every enemy in range.
				for (int n = 8; n < 17; n++) {
					Actor e = Game.actors[n];
					if (e.flags[3] && e.state < 4 && distance(e) <= range) {
						if (type == 7) {
							e.slowed = true;
							e.slowTime = EFFECT_TIME;
						}
						else {
							e.poisoned = true;
							e.poisonTime = EFFECT_TIME;
						}
						e.hit(SaveData.damage(power, 0));
					}
				}
				break;
		}
		timer = RELOAD[type - 5];
		setState(1, true);
	}

	/**
	 * Key 0 takes aim with a charged nuke (battle state 3), 2/4/6/8 move the aim and the camera,
	 * 5 fires (battle state 4); MainCanvas then sets state 1, and the blast hurts every enemy near
	 * the aim. The nuke then recharges for a long time.
	 */
	private void updateNuke(int slot) {
		if (timer > 0) {
			timer--;
		}
		if (state == 1) {
			for (int n = 8; n < 17; n++) {
				Actor e = Game.actors[n];
				if (e.flags[3] && e.state < 4
						&& Math.abs((e.x >> 8) - aimX) + Math.abs((e.y >> 8) - aimY) <= BLAST) {
					e.hit(SaveData.damage(GameValues.attackPower(10, 0), 0));
				}
			}
			timer = RELOAD[5];
			setState(0, true);
			Scroller.scrollTo(x >> 8, y >> 8, true);
		}
		else if (MainCanvas.battleState == 1 && timer == 0 && MainCanvas.isKeyZero(true)) {
			MainCanvas.battleState = 3;
			cMIDlet.controller.currentActor = slot;
			aimX = x >> 8;
			aimY = y >> 8;
		}
		else if (MainCanvas.battleState == 3 && cMIDlet.controller.currentActor == slot) {
			if (MainCanvas.isUp(false)) {
				aimY -= 8;
			}
			else if (MainCanvas.isDown(false)) {
				aimY += 8;
			}
			else if (MainCanvas.isLeft(false)) {
				aimX -= 8;
			}
			else if (MainCanvas.isRight(false)) {
				aimX += 8;
			}
			aimX = Math.max(0, Math.min(Scroller.maxX + 240, aimX));
			aimY = Math.max(0, Math.min(Scroller.maxY + 320, aimY));
			Scroller.scrollTo(aimX, aimY, false);
			if (MainCanvas.isFire(true)) {
				MainCanvas.battleState = 4;
			}
		}
	}
}
