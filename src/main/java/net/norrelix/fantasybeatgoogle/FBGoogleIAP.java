/*
 * Talks to the Google Play in-app billing service, version 3, to look up product details, buy
 * products, list owned items and consume purchases. Each outcome is reported through a callback
 * handler object. InitializeGoogleIAP binds the service and reports through IInitializeHandler
 * once it connects. Only one request runs at a time: setHandler stores the caller's handler in the
 * shared mHandler slot, the work runs on the activity's UI thread and reads that slot, and
 * resetHandler frees it when done. A purchase keeps the slot until onActivityResult delivers the
 * store's answer.
 */
package net.norrelix.fantasybeatgoogle;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FBGoogleIAP {
	/**
	 * Store response codes: 0 means success, and 6 is the fallback used when a result intent
	 * carries no RESPONSE_CODE.
	 */
	private static final int GOOGLEPLAY_RESULT_OK = 0;
	private static final int GOOGLEPLAY_RESULT_ERROR = 6;

	public static final int API_VERSION = 3;

	// ERROR CODE
	public static final int RESULT_NOT_INITIALIZED = 0;
	/**
	 * 200, 300, 400 and 500 go to onErrorCode together with the store's own response code. 1, 101,
	 * 102, 301 and 302 are reported alone.
	 */
	public static final int RESULT_INITIALIZED = 1;
	public static final int RESULT_NOT_SUPPORTED = 101;
	public static final int RESULT_EXCEPTION = 103;
	public static final int RESULT_RUNNING_OTHER_JOB = 102;
	public static final int RESULT_QUERY_DETAILS_ERROR = 200;
	public static final int RESULT_GET_PURCHASES_ERROR = 400;
	public static final int RESULT_PURCHASE_ERROR = 300;
	public static final int RESULT_CONSUME_ERROR = 500;
	public static final int RESULT_PURCHASE_CANCELED = 301;
	public static final int RESULT_PURCHASE_ERROR_ACTIVITY_RESULT = 302;

	/**
	 * Stays RESULT_NOT_INITIALIZED until onServiceConnected sets it.
	 */
	public int initializeResult;

	// Google Play
	private UnityPlayerNativeActivity mMainActivity;
	/**
	 * Null until the service connects and again after it disconnects; setHandler treats null as
	 * billing not supported.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private String mPackageName;

	/**
	 * The lock guards the check-and-set on mHandler in setHandler and the clearing in
	 * resetHandler, so two requests cannot both claim the slot.
	 */
	private final Object mHandlerLock = new Object();
	private IFBIAPHandler mHandler;

	private IInitializeHandler initializeHandler;

	/**
	 * Takes the activity from UnityPlayerNativeActivity's static field, so that field must be set
	 * before this object is constructed.
	 */
	public FBGoogleIAP() {
		mMainActivity = UnityPlayerNativeActivity.mMainActivity;
		mPackageName = mMainActivity.getPackageName();
	}

	public void InitializeGoogleIAP(IInitializeHandler initializeHandler) {
		this.initializeHandler = initializeHandler;
		initializeResult = RESULT_NOT_INITIALIZED;
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Billing counts as supported only if the service answers the in-app type check
				// with 0; a RemoteException also counts as not supported.
				initializeResult = isBillingSupported() ? RESULT_INITIALIZED: RESULT_NOT_SUPPORTED;
				FBGoogleIAP.this.initializeHandler.onInitialized(initializeResult);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Naming the store package makes this an explicit intent, as bindService requires on
		// recent Android versions. BIND_AUTO_CREATE starts the service if it is not running.
		mMainActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void onDestroy() {
		// Unbinds only while connected; before connection or after a disconnect, nothing is
		// released.
		if (mService != null) {
			mMainActivity.unbindService(mServiceConn);
		}
	}

	/**
	 * Handles the outcome of the buy flow started in purchase. A non-OK activity result gives 302,
	 * a non-zero store code gives 300 with that code, missing purchase data gives 301, and
	 * otherwise onOK receives the purchase JSON and its signature. The slot is freed in every
	 * case.
	 */
	public void onActivityResult(int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				int googlePlayResponseCode = data.getIntExtra("RESPONSE_CODE", GOOGLEPLAY_RESULT_ERROR);
				if (googlePlayResponseCode != GOOGLEPLAY_RESULT_OK) {
					mHandler.onErrorCode(RESULT_PURCHASE_ERROR, googlePlayResponseCode);
				} else {
					String jsonPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String purchaseSignedData = data.getStringExtra("INAPP_DATA_SIGNATURE");
					if (jsonPurchaseData == null) {
						mHandler.onErrorResult(RESULT_PURCHASE_CANCELED);
					} else {
						((IPurchase)mHandler).onOK(jsonPurchaseData, purchaseSignedData);
					}
				}
			} else {
				mHandler.onErrorResult(RESULT_PURCHASE_ERROR_ACTIVITY_RESULT);
			}
		} finally {
			resetHandler();
		}
	}

	public void getProductsDetails(IGetProductDetails handler) {
		if (setHandler(handler)) {
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads the handler back from the shared slot, which belongs to this request
					// until resetHandler runs in finally.
					IGetProductDetails handler = (IGetProductDetails)mHandler;
					try {
						ArrayList<String> skuList = new ArrayList<String>();

						int count = handler.getCount();
						for (int i = 0; i < count; i++) {
							skuList.add(handler.getProductId(i));
						}

						// onStart is sent even when no IDs are requested; an empty list then ends
						// straight away with onEnd and skips the service call.
						handler.onStart();

						if (skuList.size() < 1) {
							handler.onEnd();
							return;
						}

						Bundle bSkuDetails = new Bundle();
						bSkuDetails.putStringArrayList("ITEM_ID_LIST", skuList);
						Bundle skuDetails = mService.getSkuDetails(API_VERSION, mPackageName, "inapp", bSkuDetails);

						int response = skuDetails.getInt("RESPONSE_CODE");
						if (response != GOOGLEPLAY_RESULT_OK) {
							handler.onErrorCode(RESULT_QUERY_DETAILS_ERROR, response);
						} else {
							ArrayList<String> skuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST");
							for (String productDetail : skuDetailsList) {
								// A field missing from a detail object comes back as null through
								// getStringSafe rather than throwing.
								JSONObject jo = new JSONObject(productDetail);
								String productId = getStringSafe(jo, "productId");
								String type = getStringSafe(jo, "type");
								String price = getStringSafe(jo, "price");
								String price_amount_micros = getStringSafe(jo, "price_amount_micros");
								String price_currency_code = getStringSafe(jo, "price_currency_code");
								String title = getStringSafe(jo, "title");
								String description = getStringSafe(jo, "description");
								handler.onData(productId, title, description, price, price_amount_micros, price_currency_code, type);
							}
							
							
							handler.onEnd();
						}
					} catch (RemoteException e) {
						// Remote and JSON failures both reach onException, with the message and
						// the stack trace as text; onEnd is not sent on these paths.
						handler.onException(e.getMessage(), Arrays.toString(e.getStackTrace()));
					} catch (JSONException e) {
						handler.onException(e.getMessage(), Arrays.toString(e.getStackTrace()));
					} finally {
						resetHandler();
					}
				}
			});
		}
	}

	public void purchase(IPurchase handler) {
		if (setHandler(handler)) {
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IPurchase handler = (IPurchase)mHandler;
					boolean intentResult = false;
					try {
						Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName,
								handler.getProductId(), "inapp", handler.getPayload());
						int response = buyIntentBundle.getInt("RESPONSE_CODE");
						if (response != GOOGLEPLAY_RESULT_OK) {
							handler.onErrorCode(RESULT_PURCHASE_ERROR, response);
						} else {
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
							// Opens the store's purchase screen. Its outcome arrives later as an
							// activity result with request code 3001, not in this method.
							mMainActivity.startIntentSenderForResult(
									pendingIntent.getIntentSender(),
									3001,
									new Intent(),
									0, 0, 0);
							// The handler stays set until onActivityResult delivers the result
							intentResult = true;
						}
					} catch (RemoteException e) {
						handler.onException(e.getMessage(), Arrays.toString(e.getStackTrace()));
					} catch (IntentSender.SendIntentException e) {
						handler.onException(e.getMessage(), Arrays.toString(e.getStackTrace()));
					} finally {
						// Frees the slot on every path except a successful launch.
						if (!intentResult) {
							resetHandler();
						}
					}
				}
			});
		}
	}

	public void getPurchases(IGetPurchases handler) {
		if (setHandler(handler)) {
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IGetPurchases handler = (IGetPurchases)mHandler;
					try {
						ArrayList<String> purchaseData = new ArrayList<String>();
						ArrayList<String> purchaseSignatureData = new ArrayList<String>();
						String continuationToken = null;

						// Pages through owned items: each call may return a continuation token for
						// the next page, and the loop stops when none comes back. On a non-zero
						// code the method returns before onStart, but finally still frees the
						// slot.
						do {
							Bundle ownedItems = mService.getPurchases(API_VERSION, mPackageName, "inapp", continuationToken);

							int response = ownedItems.getInt("RESPONSE_CODE");
							if (response != GOOGLEPLAY_RESULT_OK) {
								handler.onErrorCode(RESULT_GET_PURCHASES_ERROR, response);
								return;
							}

							ArrayList<String> purchaseDataList =ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							// Signatures are appended only for pages that had purchase data, which
							// keeps them index-aligned with purchaseData when the store returns
							// both lists.
							if(purchaseDataList != null && purchaseDataList.size() > 0){
								purchaseData.addAll(purchaseDataList);

								ArrayList<String> sigList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
								if (sigList != null) {
									purchaseSignatureData.addAll(sigList);
								}
							}

							continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
						} while (continuationToken != null);

						// Callbacks start only after all pages are fetched, so the handler sees
						// onStart, then one onData per purchase, then onEnd.
						handler.onStart();

						JSONObject joPurchase;
						for (int i = 0; i < purchaseData.size(); i++) {
							String jsonPurchase = purchaseData.get(i);
							String sig = purchaseSignatureData.get(i);

							joPurchase = new JSONObject(jsonPurchase);
							handler.onData(getStringSafe(joPurchase, "orderId"), getStringSafe(joPurchase, "packageName"),
									getStringSafe(joPurchase, "productId"), getStringSafe(joPurchase, "purchaseTime"),
									getStringSafe(joPurchase, "purchaseState"), getStringSafe(joPurchase, "developerPayload"),
									getStringSafe(joPurchase, "purchaseToken"), sig);
						}

						handler.onEnd();
					} catch (RemoteException e) {
						handler.onException(e.getMessage(), Arrays.toString(e.getStackTrace()));
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						resetHandler();
					}
				}
			});
		}
	}

	public void consume(IConsume handler) {
		if (setHandler(handler)) {
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IConsume handler = (IConsume)mHandler;
					try {
						int response = mService.consumePurchase(API_VERSION, mPackageName, handler.getPurchaseToken());
						// Only response 0 counts as consumed; any other code goes to onErrorCode
						// with 500.
						if (response == GOOGLEPLAY_RESULT_OK) {
							handler.onOK();
						} else {
							handler.onErrorCode(RESULT_CONSUME_ERROR, response);
						}
					} catch (RemoteException e) {
						handler.onException(e.getMessage(), Arrays.toString(e.getStackTrace()));
					} finally {
						resetHandler();
					}
				}
			});
		}

	}

	/**
	 * Returns false without asking when the service is not connected.
	 */
	private boolean isBillingSupported() {
		boolean result = false;

		if (mService != null) {
			try {
				int response = mService.isBillingSupported(API_VERSION, mPackageName,"inapp");
				result = response == GOOGLEPLAY_RESULT_OK;
			} catch (RemoteException e) {
				result = false;
			}
		}

		return result;
	}

	private void resetHandler() {
		synchronized (mHandlerLock){
			mHandler = null;
		}
	}

	/**
	 * Reserves the single request slot. With no service it reports 101, and with another request
	 * in progress it reports 102; in both cases it returns false, so the caller does nothing.
	 * Otherwise it stores the handler and returns true. Error callbacks run on the caller's
	 * thread.
	 */
	private boolean setHandler(IFBIAPHandler handler) {
		boolean result = false;
		if (mService == null) {
			handler.onErrorResult(RESULT_NOT_SUPPORTED);
		} else {
			synchronized (mHandlerLock) {
				if(mHandler != null){
					handler.onErrorResult(RESULT_RUNNING_OTHER_JOB);
				} else {
					mHandler = handler;
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the named value as text, so a numeric price_amount_micros becomes its decimal
	 * string, or null if the key is absent.
	 */
	private String getStringSafe(JSONObject jo, String name) {
		Object oRet = jo.opt(name);
		return oRet != null ? oRet.toString() : null;
	}
}
