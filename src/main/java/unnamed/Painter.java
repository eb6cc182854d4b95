package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter {
	// Steps of a fade, and the step the current fade is at
	private static final int FADE_STEPS = 8;
	private static int fadeStep;
	private static boolean fadingIn;

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void fillScreen(Graphics g, int colour) {
		g.setColor(colour);
		g.fillRect(0, 0, 240, 320);
	}

	public static void drawImage(Graphics g, Image img, int x, int y) {
		drawImageAnchored(g, img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	// Draws the w x h region at (srcX, srcY) of img at (x, y).
	public static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
		if (img != null) {
			g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawImageRegionMirrored(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
		if (img != null) {
			g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * digits is a strip of the glyphs 0-9, each w x h. align 0 puts the number's left edge at x, 1
	 * its centre and 2 its right edge.
	 */
	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int w, int h, int align) {
		String s = String.valueOf(Math.abs(value));
		int left = x - (align == 1 ? s.length() * w / 2 : align == 2 ? s.length() * w : 0);
		for (int i = 0; i < s.length(); i++) {
			drawImageRegion(g, digits, left + i * w, y, w, h, (s.charAt(i) - '0') * w, 0);
		}
	}

	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		Image line = Image.createRGBImage(row, w, 1, true);
		for (int j = 0; j < h; j++) {
			g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
		}
	}

	// A box in the outer colour with a one-pixel border around the inner colour.
	public static void drawBox(Graphics g, int x, int y, int w, int h, int outer, int inner) {
		g.setColor(outer);
		g.fillRect(x, y, w, h);
		g.setColor(inner);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}

	// Nested boxes, one pixel each, in the given colours; the last fills the inside.
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int[] colours) {
		for (int i = 0; i < colours.length; i++) {
			g.setColor(colours[i]);
			g.fillRect(x + i, y + i, w - 2 * i, h - 2 * i);
		}
	}

	// Darkens the whole screen by half.
	public static void drawOverlay(Graphics g) {
		fillAlphaRect(g, 0, 0, 240, 320, 0x80000000);
	}

	public static void resetFade() {
		fadeStep = 0;
		fadingIn = false;
	}

	public static void startFade() {
		fadeStep = 0;
		fadingIn = true;
	}

	/**
	 * Draws one step of the fade: to black after resetFade, from black after startFade. Returns
	 * false once the fade is over.
	 */
	public static boolean drawFade(Graphics g) {
		if (fadeStep >= FADE_STEPS) {
			return false;
		}
		fadeStep++;
		int dark = fadingIn ? FADE_STEPS - fadeStep : fadeStep;
		fillAlphaRect(g, 0, 0, 240, 320, (dark * 255 / FADE_STEPS) << 24);
		return true;
	}
}
