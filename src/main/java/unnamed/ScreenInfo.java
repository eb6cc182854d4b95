/*
 * Shared metrics of the medium system font: line height and one glyph's width.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface ScreenInfo {
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	int fontHeight = font.getHeight();
	// One glyph's width
	int charWidth = font.stringWidth("进");
}
