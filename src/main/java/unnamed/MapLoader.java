package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class MapLoader {

	/**
	 * Map file: columns, rows, tile width and tile height as shorts, then one byte a cell for the
	 * tile layer and one byte a cell for the second layer, row by row. Cell value 0 is empty, n
	 * draws tile n - 1. A missing or short file leaves an empty map.
	 */
	public static void load(String path) {
		Level.columns = 0;
		Level.rows = 0;
		Level.tiles = null;
		Level.tiles0 = null;
		try {
			InputStream in = MapLoader.class.getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(in);
			int columns = dis.readShort();
			int rows = dis.readShort();
			Level.tileWidth = dis.readShort();
			Level.tileHeight = dis.readShort();
			byte[] tiles = new byte[columns * rows];
			byte[] tiles0 = new byte[columns * rows];
			dis.readFully(tiles);
			dis.readFully(tiles0);
			dis.close();
			Level.tiles = tiles;
			Level.tiles0 = tiles0;
			Level.columns = columns;
			Level.rows = rows;
		} catch (Exception e) {
			System.out.println("LoadMap:err-" + path);
		}
	}
}
