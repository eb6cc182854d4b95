package main;

final class Initializer {

	// Creates the sprite set that MenuScreen draws from; the loading screen reads it in.
	Initializer() {
		Game.musterAnimation = new Animation();
	}
}
