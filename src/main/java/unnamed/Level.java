package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of the current level: a background image and two tile layers over it. MapLoader fills
 * the layers, load the images.
 */
public final class Level {
	public static int columns;
	public static int rows;
	public static int tileWidth = 24;
	public static int tileHeight = 24;
	public static boolean ready;
	static byte[] tiles;
	static byte[] tiles0;
	private static Image tileImage;
	private static Image tile0Image;
	private static Image background;

	// Empties the map before any level is loaded.
	public static void initialize() {
		columns = 0;
		rows = 0;
		tiles = null;
		tiles0 = null;
		tileImage = null;
		tile0Image = null;
		background = null;
		ready = false;
	}

	// keep true leaves images that are already loaded in place.
	public static void load(String tilePath, String tile0Path, String backgroundPath, boolean keep) {
		if (!keep || tileImage == null) {
			tileImage = Images.load(tilePath);
			tile0Image = Images.load(tile0Path);
			background = Images.load(backgroundPath);
		}
		ready = true;
	}

	// Draws the part of the map that starts at (x, y) in the world.
	public static void draw(int x, int y, Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (!ready) {
			return;
		}
		if (background != null) {
			g.drawImage(background, -x, -y, Graphics.TOP | Graphics.LEFT);
		}
		drawLayer(g, tiles, tileImage, x, y);
		drawLayer(g, tiles0, tile0Image, x, y);
	}

	private static void drawLayer(Graphics g, byte[] layer, Image image, int x, int y) {
		if (layer == null || image == null) {
			return;
		}
		int perRow = image.getWidth() / tileWidth;
		int c0 = Math.max(0, x / tileWidth);
		int r0 = Math.max(0, y / tileHeight);
		int c1 = Math.min(columns - 1, (x + 239) / tileWidth);
		int r1 = Math.min(rows - 1, (y + 319) / tileHeight);
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				int t = (layer[r * columns + c] & 0xff) - 1;
				if (t >= 0) {
					g.drawRegion(image, t % perRow * tileWidth, t / perRow * tileHeight, tileWidth, tileHeight, 0,
							c * tileWidth - x, r * tileHeight - y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
