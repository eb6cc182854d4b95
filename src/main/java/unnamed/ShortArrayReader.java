package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ShortArrayReader {

	/**
	 * Reads a resource of big-endian shorts. Returns null when the resource is absent. An odd last
	 * byte is dropped.
	 */
	public static short[] read(String path) {
		InputStream in = ShortArrayReader.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			DataInputStream dis = new DataInputStream(in);
			short[] data = new short[64];
			int n = 0;
			int hi;
			while ((hi = dis.read()) >= 0) {
				int lo = dis.read();
				if (lo < 0) {
					break;
				}
				if (n == data.length) {
					short[] bigger = new short[n * 2];
					System.arraycopy(data, 0, bigger, 0, n);
					data = bigger;
				}
				data[n++] = (short) ((hi << 8) | lo);
			}
			dis.close();
			short[] result = new short[n];
			System.arraycopy(data, 0, result, 0, n);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
