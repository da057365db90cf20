/*
 * Stand-in for the Play Store's billing service (API 3, "inapp"), which can't be had here. It sells
 * from a catalogue that its caller fills, as a store's console would, and answers unpaid: its
 * purchase screen pays only after a test's own call to setPaying(true).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	public static final ComponentName COMPONENT =
			new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;
	private static final int PAGE_SIZE = 2;

	private final Context mContext;
	private final KeyPair mKeys;
	private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
	/** Owned purchases by their purchase token. */
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
	private boolean mPaying;
	private int mOrders;

	public InAppBillingService(Context context) throws GeneralSecurityException {
		mContext = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// A fresh key pair per instance means each signature verifies only against this instance's
		// public key, unlike the Play Store, which signs with the app's fixed key from its
		// console; an app that checks against its own public key will reject these.
		mKeys = generator.generateKeyPair();
	}

	public void addProduct(String productId, String title, String description, long priceMicros, String currency)
			throws JSONException {
		NumberFormat price = NumberFormat.getCurrencyInstance(Locale.US);
		price.setCurrency(Currency.getInstance(currency));
		mCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
				.put("price", price.format(priceMicros / 1e6))
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency)
				.put("title", title).put("description", description));
	}

	public void setPaying(boolean paying) {
		mPaying = paying;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" is answered OK here, unlike the real API 3 service, which also answers OK
		// for "subs" on devices that support subscriptions.
		return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = response(isBillingSupported(apiVersion, packageName, type));
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(productId)) {
				details.add(mCatalogue.get(productId).toString());
			}
		}
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalogue.containsKey(sku)) {
			return response(ITEM_UNAVAILABLE);
		}
		for (JSONObject purchase : mOwned.values()) {
			if (sku.equals(purchase.optString("productId"))) {
				return response(ITEM_ALREADY_OWNED);
			}
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("packageName", packageName)
				.putExtra("productId", sku).putExtra("developerPayload", developerPayload);
		Bundle result = response(OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	/**
	 * The purchase screen's answer to a BUY_INTENT's intent: unpaid (RESPONSE_CODE 1, user
	 * cancelled), unless the store was set to pay; then the signed purchase, now owned.
	 */
	public Instrumentation.ActivityResult answerPurchaseScreen(Intent screen) throws JSONException {
		Intent answer = new Intent();
		if (!mPaying) {
			return new Instrumentation.ActivityResult(Activity.RESULT_OK, answer.putExtra("RESPONSE_CODE", USER_CANCELED));
		}
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + (++mOrders))
				.put("packageName", screen.getStringExtra("packageName"))
				.put("productId", screen.getStringExtra("productId"))
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", screen.getStringExtra("developerPayload")).put("purchaseToken", token);
		mOwned.put(token, purchase);
		answer.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, answer);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		int end = Math.min(start + PAGE_SIZE, mOwned.size());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : new ArrayList<JSONObject>(mOwned.values()).subList(start, end)) {
			data.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle result = response(isBillingSupported(apiVersion, packageName, type));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		if (end < mOwned.size()) {
			result.putString("INAPP_CONTINUATION_TOKEN", Integer.toString(end));
		}
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/** SHA1withRSA over the purchase data, in Base64, as the store signs it. */
	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(mKeys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
