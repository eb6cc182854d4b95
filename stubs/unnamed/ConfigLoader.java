// Stand-in for the SMS billing service's configuration lookup. It asks no server: the figures
// come from the request code, each message costing 2, so request code 4 asks for 2 messages.
package unnamed;

public final class ConfigLoader {

	public static ConfigData load(String game, String channel, String version, String product, String requestCode) {
		int code = Integer.parseInt(requestCode);
		String number = "10" + game + channel;
		String text = product + version + requestCode;
		return new ConfigData(number + "0", text + "0", number, text, code / 2, 2,
				"信息费由运营商代收。");
	}
}
