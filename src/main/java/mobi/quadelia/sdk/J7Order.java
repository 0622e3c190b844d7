/*
 * Carries one order's serial, product and description as plain mutable properties. No setter
 * checks or derives anything, so an unset string stays null and an unset id or price stays 0.
 */
package mobi.quadelia.sdk;

/**
 * An order that the game asks the game center to pay.
 */
public class J7Order {
	private String serial;
	private int productId;
	private String productName;
	private int productPrice;
	private String description;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
