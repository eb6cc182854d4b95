package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one image, and actions made of frames. File: a byte count of frames, each six
 * shorts (x, y, width and height of the region, then the x and y offset it is drawn at from the
 * anchor point); a byte count of actions, each a byte count of steps and a byte frame index per
 * step.
 */
final class Animation {
	Image image;
	short[][] frames;
	byte[][] actions;

	void read(DataInputStream dis, int id) throws IOException {
		frames = new short[dis.readUnsignedByte()][6];
		for (int i = 0; i < frames.length; i++) {
			for (int j = 0; j < 6; j++) {
				frames[i][j] = dis.readShort();
			}
		}
		actions = new byte[dis.readUnsignedByte()][];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = new byte[dis.readUnsignedByte()];
			dis.readFully(actions[i]);
		}
	}

	// Draws frame at (x, y) on the screen, mirrored as flipH and flipV ask.
	void draw(int x, int y, boolean flipH, boolean flipV, int frame) {
		if (image == null || frames == null) {
			return;
		}
		short[] f = frames[frame];
		int transform = flipH ? (flipV ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
				: (flipV ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		int dx = flipH ? -f[4] - f[2] : f[4];
		int dy = flipV ? -f[5] - f[3] : f[5];
		Game.screenGraphics.drawRegion(image, f[0], f[1], f[2], f[3], transform, x + dx, y + dy,
				Graphics.TOP | Graphics.LEFT);
	}
}
