/*
 * Starts the activity through Robolectric and checks that it becomes mMainActivity, that IGAWorks
 * analytics is started with an open session, and that the Google API client's creation is logged.
 * It then checks that each mIgaworks call reaches the IgawAdbrix stub's event list in order, and
 * that pausing closes the session.
 */
package net.norrelix.fantasybeatgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	@Test
	public void startJoinsThePartsAndAnalyticsFollowTheActivity() {
		// events is static and only ever appended to, so it is emptied first; otherwise earlier
		// entries would break the exact list comparison below.
		IgawAdbrix.events.clear();
		// setup() drives create, start, postCreate, resume and visible, so the checks below see a
		// fully started activity.
		ActivityController<UnityPlayerNativeActivity> controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		UnityPlayerNativeActivity activity = controller.get();
		assertSame(activity, UnityPlayerNativeActivity.mMainActivity);
		assertTrue(IgawCommon.applicationStarted);
		assertTrue(IgawCommon.sessionOpen);
		assertEquals("Google API Client Create.", ShadowLog.getLogsForTag("FantasyBeat").get(1).msg);

		activity.mIgaworks.IGAWorksFirstTimeExperience("tutorial");
		activity.mIgaworks.IGAWorksInAppActivity("stage_1");
		activity.mIgaworks.IGAWorksInAppPurchasing("USD;gem_10;0.99");
		activity.mIgaworks.IGAWorksCustomCohor1("level_5");
		activity.mIgaworks.IGAWorksCustomCohor2("guild");
		activity.mIgaworks.IGAWorksCustomCohor3("vip");
		assertEquals(Arrays.asList("firstTimeExperience:tutorial", "retention:stage_1", "buy:USD;gem_10;0.99",
				"COHORT_1:level_5", "COHORT_2:guild", "COHORT_3:vip"), IgawAdbrix.events);

		// The IgawCommon stub clears sessionOpen only in endSession, so the next assertion holds
		// only if pausing reaches that call.
		controller.pause();
		assertFalse(IgawCommon.sessionOpen);
	}
}
