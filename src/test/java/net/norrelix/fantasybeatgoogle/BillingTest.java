/*
 * Checks the billing part against a fake store service that Robolectric binds in place of the Play
 * Store. Each test builds the activity, binds the store, drives FBGoogleIAP through a
 * ScriptHandler and compares the recorded callbacks. The buy helper sends the store screen's
 * answer back through the activity's onActivityResult, so request-code routing is exercised too.
 * onErrorCode carries a stage number (200 details, 300 purchase, 400 owned list, 500 consume) and
 * then the store's response code.
 */
package net.norrelix.fantasybeatgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private InAppBillingService store;
	private ActivityController<UnityPlayerNativeActivity> controller;
	private FBGoogleIAP iap;

	@Before
	public void setUp() throws Exception {
		store = new InAppBillingService(app);
		// Prices are in millionths, so 990000 shows as $0.99 and 3990000 as $3.99 in the details.
		store.addProduct("gem_10", "10 Gems", "A pouch of ten gems", 990000, "USD");
		store.addProduct("gem_50", "50 Gems", "A chest of fifty gems", 3990000, "USD");
		store.addProduct("gem_99", "99 Gems", "A vault of gems", 6990000, "USD");
		// setup() runs create, start and resume, so onCreate has already built mGoogleIAP.
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		iap = controller.get().mGoogleIAP;
	}

	private ScriptHandler initialize(InAppBillingService service) {
		// Points the Play Store bind intent at the given service, so the bind made by
		// InitializeGoogleIAP reaches it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				InAppBillingService.COMPONENT, service);
		ScriptHandler handler = new ScriptHandler();
		iap.InitializeGoogleIAP(handler);
		// Delivers the bind on the main looper, so onInitialized is recorded before the handler is
		// returned.
		ShadowLooper.idleMainLooper();
		return handler;
	}

	/** Starts a purchase and, where its screen opens, answers it as the store would. */
	private ScriptHandler buy(String productId) throws Exception {
		ScriptHandler handler = new ScriptHandler(productId);
		ShadowActivity screen = shadowOf(controller.get());
		ShadowActivity.IntentSenderRequest before = screen.getLastIntentSenderRequest();
		iap.purchase(handler);
		ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
		// A purchase that opens the store screen leaves a new intent-sender request. If the last
		// request is still the same object, no screen opened and there is nothing to answer.
		if (request != before) {
			PendingIntent buyIntent = ((RoboIntentSender) request.intentSender).getPendingIntent();
			// The fake store reads the saved buy intent and returns the result its screen would
			// give. That result is then delivered under the request's own code.
			Instrumentation.ActivityResult answer = store.answerPurchaseScreen(shadowOf(buyIntent).getSavedIntent());
			screen.callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
		}
		return handler;
	}

	@Test
	public void initializeBindsTheStoreAndDestroyUnbindsIt() {
		assertEquals(Arrays.asList("onInitialized 1"), initialize(store).calls);
		controller.pause().stop().destroy();
		// Destroying the activity unbinds the single connection that initialize made.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void initializeReportsBillingNotSupported() throws Exception {
		InAppBillingService noBilling = new InAppBillingService(app) {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// The store reports no billing support, which the script sees as onInitialized 101
				// instead of 1.
				return 3;
			}
		};
		assertEquals(Arrays.asList("onInitialized 101"), initialize(noBilling).calls);
	}

	@Test
	public void productDetailsReachEachParameter() {
		initialize(store);
		// The unknown id is skipped, and details come back in the order they were asked for.
		ScriptHandler handler = new ScriptHandler("gem_50", "no_such_gem", "gem_10");
		iap.getProductsDetails(handler);
		assertEquals(Arrays.asList("onStart",
				"onData gem_50|50 Gems|A chest of fifty gems|$3.99|3990000|USD|inapp",
				"onData gem_10|10 Gems|A pouch of ten gems|$0.99|990000|USD|inapp",
				"onEnd"), handler.calls);
	}

	@Test
	public void unpaidPurchaseGivesTheStoreCode() throws Exception {
		initialize(store);
		// Without setPaying, the store's screen answers gem_10 with code 1, and the unknown
		// product gets code 4.
		assertEquals(Arrays.asList("onErrorCode 300 1"), buy("gem_10").calls);
		assertEquals(Arrays.asList("onErrorCode 300 4"), buy("no_such_gem").calls);
	}

	@Test
	public void paidPurchasesAreOwnedAcrossPagesAndConsumed() throws Exception {
		initialize(store);
		store.setPaying(true);
		// Three gems are bought and paid for. Buying gem_10 again afterwards is refused with store
		// code 7.
		String paid = buy("gem_10").calls.get(0);
		buy("gem_50");
		buy("gem_99");
		assertTrue(paid, paid.startsWith("onOK {") && paid.contains("\"productId\":\"gem_10\"")
				&& paid.contains("\"developerPayload\":\"payload-gem_10\""));
		assertEquals(Arrays.asList("onErrorCode 300 7"), buy("gem_10").calls);

		ScriptHandler owned = new ScriptHandler();
		iap.getPurchases(owned);
		// Five calls: onStart, one onData per owned gem in purchase order, and onEnd.
		assertEquals(5, owned.calls.size());
		// Split fields by ScriptHandler's second onData: 2 product id, 5 payload, 6 purchase
		// token, 7 signature.
		String[] first = owned.calls.get(1).split("\\|");
		assertEquals("gem_10", first[2]);
		assertEquals("payload-gem_10", first[5]);
		// The signature is the last space-separated word of the onOK line, after the purchase
		// JSON.
		assertEquals(paid.substring(paid.lastIndexOf(' ') + 1), first[7]);
		assertEquals("gem_99", owned.calls.get(3).split("\\|")[2]);

		// Consuming by the purchase token succeeds once. The same token then gets stage 500 with
		// store code 8.
		ScriptHandler consume = new ScriptHandler(first[6]);
		iap.consume(consume);
		assertEquals(Arrays.asList("onOK"), consume.calls);
		consume = new ScriptHandler(first[6]);
		iap.consume(consume);
		assertEquals(Arrays.asList("onErrorCode 500 8"), consume.calls);
	}

	@Test
	public void purchaseScreenResultsWithoutAPurchase() throws Exception {
		initialize(store);
		ShadowActivity screen = shadowOf(controller.get());
		ScriptHandler cancelled = new ScriptHandler("gem_10");
		iap.purchase(cancelled);
		screen.callOnActivityResult(3001, Activity.RESULT_CANCELED, null);
		ScriptHandler empty = new ScriptHandler("gem_10");
		iap.purchase(empty);
		screen.callOnActivityResult(3001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		// A cancelled screen gives 302. An OK result with response code 0 but no purchase data
		// gives 301.
		assertEquals(Arrays.asList("onErrorResult 302"), cancelled.calls);
		assertEquals(Arrays.asList("onErrorResult 301"), empty.calls);
	}

	@Test
	public void oneRequestAtATime() throws Exception {
		ScriptHandler early = new ScriptHandler();
		// Before initialization, a request is refused with 101.
		iap.getPurchases(early);
		initialize(store);
		ScriptHandler buying = new ScriptHandler("gem_10");
		iap.purchase(buying);
		ScriptHandler busy = new ScriptHandler();
		// While the purchase screen is pending, another request is refused with 102.
		iap.getPurchases(busy);
		// Called directly, which the shared package allows for this protected method. The cancel
		// ends the pending purchase, so the next request runs.
		controller.get().onActivityResult(3001, Activity.RESULT_CANCELED, null);
		ScriptHandler after = new ScriptHandler();
		iap.getPurchases(after);
		assertEquals(Arrays.asList("onErrorResult 101"), early.calls);
		assertEquals(Arrays.asList("onErrorResult 102"), busy.calls);
		// Nothing was bought, so the owned list is only onStart and onEnd.
		assertEquals(Arrays.asList("onStart", "onEnd"), after.calls);
	}

	@Test
	public void storeErrorsReachTheHandler() throws Exception {
		initialize(new InAppBillingService(app) {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
				return error();
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				return error();
			}

			private Bundle error() {
				Bundle bundle = new Bundle();
				// Both store calls answer with only response code 6.
				bundle.putInt("RESPONSE_CODE", 6);
				return bundle;
			}
		});
		ScriptHandler details = new ScriptHandler("gem_10");
		iap.getProductsDetails(details);
		ScriptHandler owned = new ScriptHandler();
		iap.getPurchases(owned);
		// Details have already sent onStart when the error arrives, while the owned list fails
		// before starting.
		assertEquals(Arrays.asList("onStart", "onErrorCode 200 6"), details.calls);
		assertEquals(Arrays.asList("onErrorCode 400 6"), owned.calls);
	}
}
