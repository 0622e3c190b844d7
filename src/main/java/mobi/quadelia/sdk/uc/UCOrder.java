/*
 * Holds a UC payment's amount and private callback text; UCUtils divides the amount by 100 before
 * paying and sends the callback text back as privateData.
 */
package mobi.quadelia.sdk.uc;

public class UCOrder {
	private Float amount;
	private String privateCallback;
	public Float getAmount() {
		return amount;
	}
	public String getPrivateCallback() {
		return privateCallback;
	}
	public void setAmount(Float amount) {
		this.amount = amount;
	}
	public void setPrivateCallback(String privateCallback) {
		this.privateCallback = privateCallback;
	}
}
