package main;

import javax.microedition.lcdui.Graphics;

/**
 * The state that the screens share: the screen being shown, the keys, the camera and the actors
 * of the level.
 */
public class Game {
	// The game loop runs while this is not 0; it starts on the logo screen.
	static int gameState = 1;
	static int subState;
	static int menuIndex = 1;
	static int levelId;

	// Key masks of MainCanvas.mapKey: latched presses, pending releases, last frame's keys and
	// this frame's new presses
	static int keyState;
	static int releasedKeys;
	static int heldKeys;
	static int newKeys;
	static int delayCounter;
	static int heldKeyMask;
	static long frameStartTime;
	static Graphics screenGraphics;

	static boolean paused;
	static boolean hidden;
	static boolean soundDefault;
	static boolean tutorialActive;

	// The camera, and whether it is still scrolling
	static int cameraX;
	static int cameraY;
	static boolean busy;

	static Actor[] actors;
	static int activeActorCount;
	static Animation[] animations;
	static Animation musterAnimation;

	static int blinkPhase;
	static int pulsePhase;
	static int phaseCounter;
}
