package jp.co.torrevia.android.billing.air;

import com.adobe.fre.FREObject;

/**
 * The last purchase state change, as the AIR side reads it through getPurchaseStateChange.
 */
public class PurchaseStateChange {

	/**
	 * Every field starts as "", so getFREObject works before any setter runs.
	 */
	private String purchaseState = "";
	private String itemId = "";
	private String quantity = "";
	private String purchaseTime = "";

	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	/** An Object with the properties purchaseState, itemId, quantity and purchaseTime. */
	public FREObject getFREObject() throws Exception {
		// All four properties, quantity and purchaseTime included, are Strings on the AIR side.
		FREObject object = FREObject.newObject("Object", null);
		object.setProperty("purchaseState", FREObject.newObject(purchaseState));
		object.setProperty("itemId", FREObject.newObject(itemId));
		object.setProperty("quantity", FREObject.newObject(quantity));
		object.setProperty("purchaseTime", FREObject.newObject(purchaseTime));
		return object;
	}
}
