// Stand-in for the SMS billing service's configuration record: the numbers, texts, message count
// and price of one request code. The real service is not rebuilt.
package unnamed;

public final class ConfigData {
	private final String primaryNumber;
	private final String primaryText;
	private final String secondaryNumber;
	private final String secondaryText;
	private final int messageCount;
	private final int unitPrice;
	private final String serviceNotice;

	ConfigData(String primaryNumber, String primaryText, String secondaryNumber, String secondaryText,
			int messageCount, int unitPrice, String serviceNotice) {
		this.primaryNumber = primaryNumber;
		this.primaryText = primaryText;
		this.secondaryNumber = secondaryNumber;
		this.secondaryText = secondaryText;
		this.messageCount = messageCount;
		this.unitPrice = unitPrice;
		this.serviceNotice = serviceNotice;
	}

	public String getPrimaryNumber() {
		return primaryNumber;
	}

	public String getPrimaryText() {
		return primaryText;
	}

	public String getSecondaryNumber() {
		return secondaryNumber;
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public String getServiceNotice() {
		return serviceNotice;
	}
}
