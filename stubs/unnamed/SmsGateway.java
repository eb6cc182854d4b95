// Stand-in for the SMS billing service's sender. It sends nothing: every message fails, so no
// payment is ever reported as made. The count of messages sent is kept in a record store.
package unnamed;

import javax.microedition.rms.RecordStore;

public class SmsGateway {
	public static int sentCount;
	private static boolean busy;
	private static int result;

	public void send(final int count, final String number, final String text) {
		busy = true;
		result = 1;
		new Thread() {
			public void run() {
				int sent = 0;
				for (int i = 0; i < count; i++) {
					if (transmit(number, text)) {
						sent++;
					}
				}
				sentCount += sent;
				setSentCount(sentCount);
				result = sent == count ? 0 : 1;
				busy = false;
			}
		}.start();
	}

	// One message; the stand-in has no network to send it over.
	protected boolean transmit(String number, String text) {
		return false;
	}

	public static boolean isBusy() {
		return busy;
	}

	public static int getResult() {
		return result;
	}

	public static int readSentCount() {
		try {
			RecordStore store = RecordStore.openRecordStore("SmsCount", true);
			int n = 0;
			if (store.getNumRecords() > 0) {
				byte[] b = store.getRecord(1);
				n = (b[0] << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
			}
			store.closeRecordStore();
			return n;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setSentCount(int n) {
		byte[] b = {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
		try {
			RecordStore store = RecordStore.openRecordStore("SmsCount", true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, b, 0, 4);
			} else {
				store.addRecord(b, 0, 4);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
