/*
 * Lets a player invite someone by SMS: SendInviteSMS stores the message and opens the phone
 * contact picker with request code 2003, and ContactPicked turns the chosen contact into a
 * prefilled SMS screen. Both share the static _sendMessage, so SendInviteSMS has to run first or
 * the body is null.
 */
package net.norrelix.fantasybeatgoogle;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class FBSendInviteSMS {
	private static  String _sendMessage = null;
	
	public static void SendInviteSMS(final String message)
    {
		_sendMessage = message;
		
		// Posts to the UI thread, so the picker starts there whatever thread calls this.
		UnityPlayerNativeActivity.mMainActivity.runOnUiThread(new Runnable(){
			@Override 
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	            UnityPlayerNativeActivity.mMainActivity.startActivityForResult(intent, 2003);       	            
			}
		});
    }
	
    public static void ContactPicked(Intent data) {
		Cursor c = null;
		try {
			// get the contact
		    Uri uri = data.getData();

		    // Reads the first row of the picked phone URI; a null data intent throws and is only
		    // logged by the catch below.
		    c =UnityPlayerNativeActivity.mMainActivity.getContentResolver().query(uri, null, null, null, null);

		    if (c != null) {
		        c.moveToFirst();
		        // column where the phone number is stored
		        int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		        String phoneNo = c.getString(phoneIdx);
		        
		        // create the intent params
		        uri = Uri.parse("smsto:" + phoneNo);
		        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		        sendIntent.putExtra("sms_body", _sendMessage);

		        // start activity to send sms
		        UnityPlayerNativeActivity.mMainActivity.startActivity(sendIntent);
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		finally {
			// The cursor is closed on both the success and exception paths.
			if (c != null) {
				c.close();
			}
		}
	}
}
