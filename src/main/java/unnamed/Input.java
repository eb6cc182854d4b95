package unnamed;

import java.util.Random;

public final class Input {
	// Length of one tick in milliseconds: one frame of the game loop.
	public static int tickBase = 80;
	private static Random random = new Random();

	// True on one tick in n.
	public static boolean tick(int n) {
		return System.currentTimeMillis() / tickBase % n == 0;
	}

	// True with a chance of percent in 100.
	public static boolean chance(int percent) {
		return Math.abs(random.nextInt() % 100) < percent;
	}
}
