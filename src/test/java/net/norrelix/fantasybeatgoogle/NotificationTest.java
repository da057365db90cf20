/*
 * Checks the alarm receiver's notification by sending its broadcast at a chosen local hour. The
 * hour is reached by moving the default time zone, not the clock, and the zone is restored after
 * each test.
 */
package net.norrelix.fantasybeatgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sends the alarm broadcast at the given local hour and returns the posted notification. */
	private Notification alarmAt(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is the wanted hour minus the UTC hour, wrapped into -12..11. For hour 7 at 20
		// UTC, floorMod(-1, 24) - 12 gives 11, so GMT+11:00, where it is 7 the next morning.
		int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
		// %+03d gives a signed two-digit hour such as +11 or -05.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		app.sendBroadcast(new Intent(app, FBAlarmReceiver.class).putExtra("ticker", "Stamina full")
				.putExtra("title", "FantasyBeat").putExtra("message", "Your stamina is full!"));
		ShadowLooper.idleMainLooper();
		return shadowOf(manager).getNotification("FantasyBeatNoti", 100);
	}

	@Test
	public void dayNotificationSoundsVibratesOpensTheGameAndCancels() {
		Notification notification = alarmAt(7);
		// At hour 7 the notification sounds and vibrates.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		assertEquals("Stamina full", notification.tickerText);
		assertEquals("FantasyBeat", shadowOf(notification).getContentTitle());
		assertEquals("Your stamina is full!", shadowOf(notification).getContentText());
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		new FBAlarmReceiver().cancelNotification(app);
		assertNull(shadowOf(manager).getNotification("FantasyBeatNoti", 100));
	}

	@Test
	public void nightNotificationOnlyLights() {
		// At hour 6 it uses only lights.
		assertEquals(Notification.DEFAULT_LIGHTS, alarmAt(6).defaults);
	}
}
