package main;

final class Engine {
	// Set once startApp has started the game thread
	static boolean started;
	static int levelProgress;
	static int levelTimer;
	// Shorts in one actor record of scriptData
	static final int scriptRecordSize = 11;
	static short[] scriptData;
}
