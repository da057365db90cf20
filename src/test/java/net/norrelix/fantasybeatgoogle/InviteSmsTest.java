/*
 * Checks the SMS invite. SendInviteSMS starts the phone contact picker for a result. The picked
 * contact's URI, delivered through the activity's onActivityResult, leads to an SMS compose
 * intent.
 */
package net.norrelix.fantasybeatgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InviteSmsTest {
	private ContactsProvider contacts;
	private ShadowActivity screen;

	@Before
	public void setUp() {
		// addPhone stores a number and returns the URI that a picker would hand back.
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		screen = shadowOf(Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get());
	}

	/** Starts the invite and returns the contact picker's request, leaving nothing else started. */
	private ShadowActivity.IntentForResult invite(String message) {
		FBSendInviteSMS.SendInviteSMS(message);
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		// Clearing means the next started activity can only come from the pick's result.
		screen.clearNextStartedActivities();
		return pick;
	}

	@Test
	public void pickedContactGetsTheMessage() {
		// Another contact exists first, so the SMS has to use the picked one, 555-0199.
		contacts.addPhone("555-0100");
		ShadowActivity.IntentForResult pick = invite("Play with me!");
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
		screen.callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
				new Intent().setData(contacts.addPhone("555-0199")));
		Intent sms = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0199", sms.getDataString());
		assertEquals("Play with me!", sms.getStringExtra("sms_body"));
	}

	@Test
	public void cancelledPickSendsNothing() {
		// A cancelled pick starts nothing.
		screen.callOnActivityResult(invite("Play with me!").requestCode, Activity.RESULT_CANCELED, null);
		assertNull(screen.getNextStartedActivity());
	}
}
