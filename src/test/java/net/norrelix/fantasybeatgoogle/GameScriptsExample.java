/*
 * Runs the whole game-script walkthrough as one test and prints each step. It registers a fake
 * store and a contacts provider, launches the activity, then calls each part the way the Unity
 * scripts would. The steps share one activity and its parts, so their order matters: billing is
 * initialized before details, purchases and consume, and queued Play Games actions replay only
 * once sign-in completes. Screens the parts open are answered by hand through ShadowActivity, so
 * results pass through the activity's request-code routing. The final destroy shows each part
 * shutting down.
 */
package net.norrelix.fantasybeatgoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.media.ShadowDecodingSoundPool;
import com.android.providers.contacts.ContactsProvider;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: Robolectric launches the game's activity as Android would, and this class plays the
 * game's Unity scripts and the host's part, running each job and printing what it gave back.
 * Run: mvn -q test -Dtest=GameScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecodingSoundPool.class)
public class GameScriptsExample {
	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, including DebugLog lines, to the console alongside the
		// printed steps.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();

		// The host's part: the store's billing service for the bind intent, and the contacts.
		InAppBillingService store = new InAppBillingService(app);
		store.addProduct("gem_10", "10 Gems", "A pouch of ten gems", 990000, "USD");
		store.addProduct("gem_50", "50 Gems", "A chest of fifty gems", 3990000, "USD");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				InAppBillingService.COMPONENT, store);
		// Serves the phone numbers that the invite's picked contact URI points at.
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

		System.out.println("== 1, 14. Start the game activity, analytics session");
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		// mMainActivity was set in onCreate during setup, so it is the activity the controller
		// built.
		UnityPlayerNativeActivity activity = UnityPlayerNativeActivity.mMainActivity;
		ShadowActivity screen = shadowOf(activity);
		System.out.println("  app started " + IgawCommon.applicationStarted + ", session open " + IgawCommon.sessionOpen);
		activity.mIgaworks.IGAWorksFirstTimeExperience("tutorial");
		activity.mIgaworks.IGAWorksInAppActivity("stage_1");
		// Currency, product and price go in as one semicolon-separated string.
		activity.mIgaworks.IGAWorksInAppPurchasing("USD;gem_10;0.99");
		activity.mIgaworks.IGAWorksCustomCohor1("level_5");
		activity.mIgaworks.IGAWorksCustomCohor2("guild");
		activity.mIgaworks.IGAWorksCustomCohor3("vip");
		System.out.println("  analytics events " + IgawAdbrix.events);

		System.out.println("== 2. Game notification");
		// The receiver builds the notification from the ticker, title and message extras. The idle
		// lets the broadcast be delivered before the lookup.
		app.sendBroadcast(new Intent(app, FBAlarmReceiver.class).putExtra("ticker", "Stamina full")
				.putExtra("title", "FantasyBeat").putExtra("message", "Your stamina is full!"));
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under tag FantasyBeatNoti with id 100, the same entry that cancelNotification
		// removes.
		Notification posted = shadowOf(notifications).getNotification("FantasyBeatNoti", 100);
		System.out.println("  posted: " + shadowOf(posted).getContentTitle() + " / " + shadowOf(posted).getContentText()
				+ ", defaults " + posted.defaults + ", opens " + shadowOf(posted.contentIntent).getSavedIntent().getComponent());
		new FBAlarmReceiver().cancelNotification(activity);
		System.out.println("  after cancelNotification: " + notifications.getActiveNotifications().length + " posted");

		System.out.println("== 3. Sounds");
		FBAudioManager sounds = activity.mAudioManager;
		// The JSON maps each loaded name to its sound id. Names with no asset are left out, as
		// SoundsTest shows for missing.
		System.out.println("  loadSounds: " + sounds.loadSounds("{\"soundNames\":[\"tap\",\"drum\",\"missing\"]}"));
		System.out.println("  loadSounds of bad JSON: " + sounds.loadSounds("soundNames: tap"));
		int tap = sounds.loadSound("tap");
		// Until the load finishes, the sound does not play and this prints 0. The idle that
		// follows completes the load.
		System.out.println("  stream before the load completes: " + sounds.playSound(tap, 1f, false, 1f));
		idle();
		// Loops at pitch 3, which SoundsTest shows is clamped to 2 before it reaches the pool.
		int stream = sounds.playSound(tap, 0.8f, true, 3f);
		System.out.println("  stream " + stream + ", playbacks " + shadowOf(sounds).getPathPlaybacks(
				ShadowDecodingSoundPool.sourceOf(app.getAssets().openFd("Sound/tap.ogg"))));
		sounds.pauseSound();
		sounds.resumeSound();
		sounds.stopSound(stream);
		sounds.unloadSound(tap);
		// An unloaded id no longer plays, so this prints 0.
		System.out.println("  after unloadSound: " + sounds.playSound(tap, 1f, false, 1f));

		System.out.println("== 4. Billing start");
		// The bind to the fake store completes during the idle that follows, which calls
		// onInitialized.
		activity.mGoogleIAP.InitializeGoogleIAP(new ScriptHandler());
		idle();
		System.out.println("== 5. Product details");
		activity.mGoogleIAP.getProductsDetails(new ScriptHandler("gem_10", "gem_50", "no_such_gem"));
		System.out.println("== 6. Purchase (the store answers unpaid)");
		// The store is not set paying, so the screen's answer reaches the handler as onErrorCode
		// 300 1.
		activity.mGoogleIAP.purchase(new ScriptHandler("gem_50"));
		PendingIntent buy = ((RoboIntentSender) screen.getLastIntentSenderRequest().intentSender).getPendingIntent();
		Instrumentation.ActivityResult answer = store.answerPurchaseScreen(shadowOf(buy).getSavedIntent());
		screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, answer.getResultCode(), answer.getResultData());
		activity.mGoogleIAP.purchase(new ScriptHandler("no_such_gem"));
		System.out.println("== 7. Owned purchases");
		// Nothing was paid for, so only onStart and onEnd print.
		activity.mGoogleIAP.getPurchases(new ScriptHandler());
		System.out.println("== 8. Consume");
		activity.mGoogleIAP.consume(new ScriptHandler("not-a-token"));

		System.out.println("== 10, 11 before sign-in: queued");
		FBGooglePlus games = activity.mGooglePlus;
		// These are queued while signed out. On connect, both achievements unlock and only the
		// latest score, 4500, is submitted.
		games.MissonListChecking("{\"missionList\":[\"CgkItJ_0vqwGEAIQAQ\",\"CgkItJ_0vqwGEAIQAg\"]}");
		games.SendChallengeScore(1200);
		games.SendChallengeScore(4500);
		System.out.println("== 9. Play Games sign-in");
		games.GooglePlusLogin();
		idle();
		printGames(games);
		System.out.println("== 10-12 while connected");
		games.CompleteAchievement("CgkItJ_0vqwGEAIQAw");
		games.MissonListChecking("{\"missionList\":[\"CgkItJ_0vqwGEAIQBA\"]}");
		games.MissonListChecking("missionList: none");
		games.SendChallengeScore(5200);
		printGames(games);
		// false opens the leaderboard screen under request 4003, which printBoard answers OK.
		games.ShowGooglePlayBoard(false);
		printBoard(screen);
		System.out.println("== 9, 12. Play services drops the player and asks for sign-in; boards wait for it");
		games.mGoogleApiClient.disconnect();
		PendingIntent signIn = PendingIntent.getActivity(app, 0, new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
		// A failure carrying a sign-in resolution opens that screen under request 4001. The
		// achievements board asked for next waits for the connection.
		games.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
		games.ShowGooglePlayBoard(true);
		// Answering sign-in OK reconnects. After the idle, the waiting achievements screen opens
		// under 4002.
		screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
		idle();
		printBoard(screen);

		System.out.println("== 15. SMS invite");
		// Opens the phone contact picker under request 2003, whose result the activity hands to
		// FBSendInviteSMS.ContactPicked.
		FBSendInviteSMS.SendInviteSMS("Play FantasyBeat with me!");
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		System.out.println("  contact picker: " + pick.intent.getData() + ", request " + pick.requestCode);
		// The picked URI comes from the provider, so the SMS goes to smsto: that number with the
		// message as sms_body.
		screen.callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(contacts.addPhone("555-0100")));
		Intent sms = screen.getNextStartedActivity();
		System.out.println("  SMS: " + sms.getData() + " \"" + sms.getStringExtra("sms_body") + "\"");
		FBSendInviteSMS.SendInviteSMS("Join my guild!");
		pick = screen.getNextStartedActivityForResult();
		// Clears earlier starts so the check after the cancelled pick sees only what the cancel
		// started, which is nothing.
		screen.clearNextStartedActivities();
		screen.callOnActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
		System.out.println("  after a cancelled pick: " + screen.getNextStartedActivity());

		System.out.println("== 13, 4. Pause and destroy: session closed, signed out, billing unbound");
		// Pausing closes the analytics session, and destroy signs out of Play Games and unbinds
		// the billing connection.
		controller.pause().stop().destroy();
		System.out.println("  session open " + IgawCommon.sessionOpen + ", connected " + games.mGoogleApiClient.isConnected()
				+ ", unbound " + shadowOf(app).getUnboundServiceConnections().size());
	}

	private static void printGames(FBGooglePlus games) {
		System.out.println("  connected " + games.mGoogleApiClient.isConnected() + ", unlocked "
				+ games.mGoogleApiClient.unlockedAchievements + ", scores " + games.mGoogleApiClient.submittedScores);
	}

	private static void printBoard(ShadowActivity screen) {
		// Takes the board screen just started and answers it OK through the activity's routing.
		ShadowActivity.IntentForResult board = screen.getNextStartedActivityForResult();
		System.out.println("  board: " + board.intent.getAction() + " " + board.intent.getStringExtra("leaderboardId")
				+ ", request " + board.requestCode);
		screen.callOnActivityResult(board.requestCode, Activity.RESULT_OK, null);
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as bind callbacks, broadcasts and
		// connects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
