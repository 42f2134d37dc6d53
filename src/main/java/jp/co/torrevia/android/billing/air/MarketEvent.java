/*
 * Holds the string codes sent as AIR status events by the billing bridge; the support level is "1"
 * when billing is supported and "0" otherwise.
 */
package jp.co.torrevia.android.billing.air;

public class MarketEvent {

	public static String MARKET_SUPPORT_CD = "MARKET_SUPPORT";		// MARKETサポート状態変化
	public static String MARKET_SUPPORT_LEVEL_ON = "1";				// MARKETサポート
	public static String MARKET_SUPPORT_LEVEL_OFF = "0";			// MARKET未サポート
	public static String PURCHASE_STATE_CHANGE_CD = "PURCHASE_STATE_CHANGE";	// 購入状態変化
	public static String REQUEST_PURCHASE_RESPONSE_CD = "REQUEST_PURCHASE_RESPONSE";	// 購入要求結果

}
