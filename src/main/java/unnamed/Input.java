package unnamed;

import java.util.Hashtable;
import java.util.Random;

public final class Input {
	// Length of one tick in milliseconds: one frame of the game loop.
	public static int tickBase = 80;
	private static Random random = new Random();
	// For each n, the last span of n ticks in which tick(n) was true
	private static Hashtable lastSpan = new Hashtable();

	// True once in each span of n ticks: on the first call made in it.
	public static boolean tick(int n) {
		Long span = new Long(System.currentTimeMillis() / (tickBase * n));
		Integer key = new Integer(n);
		if (span.equals(lastSpan.get(key))) {
			return false;
		}
		lastSpan.put(key, span);
		return true;
	}

	// True with a chance of percent in 100.
	public static boolean chance(int percent) {
		return Math.abs(random.nextInt() % 100) < percent;
	}
}
