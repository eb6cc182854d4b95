package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one text box. Wrapped text is shown a page at a time and revealed a few characters
 * a frame; a scroll text is a list of lines moved by scrollUp and scrollDown.
 */
public final class DialogBox {
	// Characters revealed per frame
	private static final int REVEAL_STEP = 3;
	private static String text;
	private static String[] lines;
	// The width lines was wrapped to
	private static int wrapWidth;
	private static int pageLines = 1;
	private static int page;
	private static int shown;
	private static boolean acknowledged;
	private static int scroll;
	private static int scrollMax;

	/**
	 * Draws s in colour over a one-pixel outline. x -1 centres the text on the screen; otherwise
	 * x and y are placed by anchor.
	 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int colour, int outline, int anchor) {
		g.setFont(ScreenInfo.font);
		if (x == -1) {
			x = 120;
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(s, x, y, anchor);
	}

	// Breaks s into lines no wider than width; a line holds at least one character.
	public static String[] wrap(String s, Font font, int width) {
		Vector v = new Vector();
		int start = 0;
		while (start < s.length()) {
			int end = start + 1;
			while (end < s.length() && font.substringWidth(s, start, end + 1 - start) <= width) {
				end++;
			}
			v.addElement(s.substring(start, end));
			start = end;
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * Draws the current page of s wrapped to width, as many lines as fit in height, from (x, y).
	 * Each call reveals a few more characters of the page. A new text starts at its first page.
	 */
	public static void drawWrapped(Graphics g, String s, int colour, int x, int y, int width, int height) {
		if (!s.equals(text)) {
			if (text != null) {
				shown = 0;
			}
			text = s;
			page = 0;
			lines = null;
		}
		if (lines == null || width != wrapWidth) {
			lines = wrap(s, ScreenInfo.font, width);
			wrapWidth = width;
		}
		pageLines = Math.max(1, height / ScreenInfo.fontHeight);
		g.setFont(ScreenInfo.font);
		g.setColor(colour);
		int left = shown;
		for (int i = 0; i < pageLines && page * pageLines + i < lines.length; i++) {
			String line = lines[page * pageLines + i];
			if (left < line.length()) {
				line = line.substring(0, left);
			}
			g.drawString(line, x, y + i * ScreenInfo.fontHeight, Graphics.TOP | Graphics.LEFT);
			left -= line.length();
		}
		if (!isComplete()) {
			shown += REVEAL_STEP;
		}
	}

	private static int pageLength() {
		int n = 0;
		for (int i = page * pageLines; lines != null && i < lines.length && i < (page + 1) * pageLines; i++) {
			n += lines[i].length();
		}
		return n;
	}

	// The current page is fully shown.
	public static boolean isComplete() {
		return lines != null && shown >= pageLength();
	}

	public static void complete() {
		shown = pageLength();
	}

	public static boolean hasMorePages() {
		return lines != null && (page + 1) * pageLines < lines.length;
	}

	// Goes to the next page and returns true, or returns false on the last page.
	public static boolean nextPage() {
		if (!hasMorePages()) {
			return false;
		}
		page++;
		shown = 0;
		return true;
	}

	/**
	 * The text box starts afresh: first page, nothing acknowledged, scroll text at the top. shown
	 * true reveals the first page at once.
	 */
	public static void resetScroll(boolean shownAtOnce) {
		text = null;
		lines = null;
		page = 0;
		shown = shownAtOnce ? Integer.MAX_VALUE : 0;
		acknowledged = false;
		scroll = 0;
	}

	/**
	 * Draws lines centred on x from y down to bottom, starting at the scroll position. up and down
	 * are drawn, when given, while there is more text that way.
	 */
	public static void drawScrollText(Graphics g, String[] text, int x, int y, int bottom, Image up, Image down) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int visible = (bottom - y) / ScreenInfo.fontHeight;
		scrollMax = Math.max(0, text.length - visible);
		scroll = Math.min(scroll, scrollMax);
		for (int i = 0; i < visible && scroll + i < text.length; i++) {
			drawOutlinedText(g, text[scroll + i], x, y + i * ScreenInfo.fontHeight, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if (up != null && scroll > 0) {
			g.drawImage(up, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (down != null && scroll < scrollMax) {
			g.drawImage(down, x, bottom, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void scrollUp() {
		if (scroll > 0) {
			scroll--;
		}
	}

	public static void scrollDown() {
		if (scroll < scrollMax) {
			scroll++;
		}
	}

	// The reader has acknowledged the text.
	public static boolean isConfirmPressed() {
		return acknowledged;
	}

	// Acknowledges the text and shows its page in full.
	public static void dismiss() {
		acknowledged = true;
		complete();
	}

	// Moves an acknowledged text on by a page.
	public static void confirm() {
		nextPage();
		complete();
	}

	// Moves an acknowledged text back by a page.
	public static void cancel() {
		if (page > 0) {
			page--;
		}
		complete();
	}

	// Labels the soft keys.
	public static void showChoices(Graphics g, String left, String right) {
		int y = 320 - ScreenInfo.fontHeight;
		drawOutlinedText(g, left, 3, y, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
		drawOutlinedText(g, right, 237, y, 0xffffff, 0, Graphics.TOP | Graphics.RIGHT);
	}
}
