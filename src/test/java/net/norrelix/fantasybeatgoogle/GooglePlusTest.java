/*
 * Checks the Play Games part against the test's GoogleApiClient, reading back its unlocked
 * achievements and submitted scores as lists. Actions asked for while signed out are queued and
 * replayed once on connect. A connection failure opens the sign-in resolution under request 4001.
 * Results reach the part through the activity's onActivityResult, and sign-in completes only once
 * the main looper is idled, which signIn does.
 */
package net.norrelix.fantasybeatgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
	/**
	 * The leaderboard id; scores are recorded as id=score, and the leaderboard screen carries it
	 * as an extra.
	 */
	private static final String BOARD = "CgkItJ_0vqwGEAIQMg";

	private ActivityController<UnityPlayerNativeActivity> controller;
	private ShadowActivity screen;
	private FBGooglePlus games;
	private GoogleApiClient client;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		screen = shadowOf(controller.get());
		games = controller.get().mGooglePlus;
		client = games.mGoogleApiClient;
	}

	private void signIn() {
		games.GooglePlusLogin();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void signInReplaysQueuedUnlocksAndTheLatestScoreOnce() {
		// a1 arrives from both the mission list and CompleteAchievement but unlocks once. Only the
		// last score, 200, is submitted.
		games.MissonListChecking("{\"missionList\":[\"a1\",\"a2\"]}");
		games.CompleteAchievement("a3");
		games.CompleteAchievement("a1");
		games.SendChallengeScore(100);
		games.SendChallengeScore(200);
		signIn();
		assertTrue(client.isConnected());
		assertEquals(Arrays.asList("a1", "a2", "a3"), client.unlockedAchievements);
		assertEquals(Arrays.asList(BOARD + "=200"), client.submittedScores);

		// Reconnecting replays nothing, so the first connect emptied the queues.
		client.disconnect();
		signIn();
		assertEquals(3, client.unlockedAchievements.size());
		assertEquals(1, client.submittedScores.size());
	}

	@Test
	public void connectedActionsHappenNow() {
		signIn();
		games.MissonListChecking("{\"missionList\":[\"a1\"]}");
		games.CompleteAchievement("a2");
		games.SendChallengeScore(300);
		// While connected, each call reaches the client at once.
		assertEquals(Arrays.asList("a1", "a2"), client.unlockedAchievements);
		assertEquals(Arrays.asList(BOARD + "=300"), client.submittedScores);

		games.ShowGooglePlayBoard(true);
		ShadowActivity.IntentForResult achievements = screen.getNextStartedActivityForResult();
		games.ShowGooglePlayBoard(false);
		ShadowActivity.IntentForResult leaderboard = screen.getNextStartedActivityForResult();
		// The achievements screen uses 4002 and the leaderboard 4003, both inside the range the
		// activity routes to this part.
		assertEquals(4002, achievements.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
		assertEquals(4003, leaderboard.requestCode);
		assertEquals(BOARD, leaderboard.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void boardsAskedForBeforeSignInWaitForIt() {
		games.ShowGooglePlayBoard(false);
		games.ShowGooglePlayBoard(true);
		// While signed out, neither board opens yet. Once the looper idles and the client
		// connects, only the last request, achievements, opens.
		assertNull(screen.getNextStartedActivityForResult());
		ShadowLooper.idleMainLooper();
		assertEquals(4002, screen.getNextStartedActivityForResult().requestCode);
		assertNull(screen.getNextStartedActivityForResult());
	}

	@Test
	public void failureWithAResolutionOpensSignInOnceAndOkReconnects() {
		PendingIntent signIn = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
		ConnectionResult failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
		games.onConnectionFailed(failure);
		ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
		games.onConnectionFailed(failure);
		games.GooglePlusLogin();
		assertEquals(4001, request.requestCode);
		// A second failure or a login while the sign-in screen is pending opens no new screen and
		// starts no connect.
		assertSame(request, screen.getLastIntentSenderRequest());
		assertFalse(client.isConnecting());

		// A cancelled sign-in leaves the client disconnected. After a fresh failure, an OK result
		// reconnects.
		controller.get().onActivityResult(4001, Activity.RESULT_CANCELED, null);
		assertFalse(client.isConnecting());
		games.onConnectionFailed(failure);
		controller.get().onActivityResult(4001, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(client.isConnected());
	}

	@Test
	public void signInScreenThatFailsToOpenRetriesTheConnect() {
		PendingIntent signIn = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
		games.CompleteAchievement("a1");
		// Opening the resolution throws here, so the part connects again instead and replays the
		// queued unlock.
		games.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn) {
			@Override
			public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
				throw new IntentSender.SendIntentException("canceled");
			}
		});
		ShadowLooper.idleMainLooper();
		assertTrue(client.isConnected());
		assertEquals(Arrays.asList("a1"), client.unlockedAchievements);
	}

	@Test
	public void destroySignsOut() {
		signIn();
		// destroy disconnects the client.
		controller.pause().stop().destroy();
		assertFalse(client.isConnected());
	}
}
