/*
 * Stands in for each billing handler a script passes in. The ids given to the constructor answer
 * the product-id, payload and token questions. Every callback is printed and recorded in calls for
 * tests to compare.
 */
package net.norrelix.fantasybeatgoogle;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a game script's billing handler: it answers with the ids it was given (product ids, or
 * the purchase token to consume) and prints and records each callback as a line.
 */
class ScriptHandler implements IInitializeHandler, IGetProductDetails, IPurchase, IGetPurchases, IConsume {
	/**
	 * One line per callback, in arrival order.
	 */
	final List<String> calls = new ArrayList<String>();
	private final String[] ids;

	ScriptHandler(String... ids) {
		this.ids = ids;
	}

	private void record(String call) {
		System.out.println("    " + call);
		calls.add(call);
	}

	public void onInitialized(int result) { record("onInitialized " + result); }
	/**
	 * Only the exception's name is recorded, so its message is never compared.
	 */
	public void onException(String name, String message) { record("onException " + name); }
	public void onErrorResult(int responseCode) { record("onErrorResult " + responseCode); }
	public void onErrorCode(int resultCode, int responseCode) { record("onErrorCode " + resultCode + " " + responseCode); }
	public void onStart() { record("onStart"); }
	public void onEnd() { record("onEnd"); }
	public void onOK() { record("onOK"); }
	public void onOK(String purchaseData, String signature) { record("onOK " + purchaseData + " " + signature); }
	/**
	 * The single-id getters read ids[0], so handlers used for them need at least one id.
	 */
	public int getCount() { return ids.length; }
	public String getProductId(int index) { return ids[index]; }
	public String getProductId() { return ids[0]; }
	/**
	 * Built from the first id, so gem_10 gives payload-gem_10, which the tests expect back.
	 */
	public String getPayload() { return "payload-" + ids[0]; }
	public String getPurchaseToken() { return ids[0]; }

	public void onData(String productId, String title, String description, String price, String priceValue,
			String currency, String type) {
		// Product details joined by |: id, title, description, formatted price, micros, currency,
		// type.
		record("onData " + String.join("|", productId, title, description, price, priceValue, currency, type));
	}

	public void onData(String orderId, String packageApp, String purchaseId, String purchaseTime, String purchaseState,
			String developerPayload, String purchaseToken, String signature) {
		// Owned purchase fields joined by |; the tests split them back by index, from 2 product id
		// to 7 signature.
		record("onData " + String.join("|", orderId, packageApp, purchaseId, purchaseTime, purchaseState,
				developerPayload, purchaseToken, signature));
	}
}
