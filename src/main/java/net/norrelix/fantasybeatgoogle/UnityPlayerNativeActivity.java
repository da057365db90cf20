/*
 * Builds the game's Android-side parts when the activity is created and publishes the activity in
 * a static field for them to use. Resume and pause go to the analytics part, and destroy goes to
 * the Play Games and billing parts. Each activity result is handed to one part, chosen by its
 * request code.
 */
package net.norrelix.fantasybeatgoogle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The game's activity. It creates the Android-side parts that the game's scripts call and routes
 * the activity's results and lifecycle to them.
 */
public class UnityPlayerNativeActivity extends Activity {
	private static final int MAX_SOUND_STREAMS = 10;

	/**
	 * Static, so it holds the most recently created activity; the example reads it after setup.
	 */
	public static UnityPlayerNativeActivity mMainActivity;

	public FBIgaworks mIgaworks;
	public FBGooglePlus mGooglePlus;
	public FBGoogleIAP mGoogleIAP;
	public FBAudioManager mAudioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parts read mMainActivity in their constructors.
		mMainActivity = this;

		mIgaworks = new FBIgaworks(savedInstanceState);
		mGooglePlus = new FBGooglePlus(savedInstanceState);
		mGoogleIAP = new FBGoogleIAP();
		mAudioManager = new FBAudioManager(MAX_SOUND_STREAMS, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIgaworks.Resume();
	}

	@Override
	protected void onPause() {
		mIgaworks.Pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mGooglePlus.onDestroy();
		mGoogleIAP.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2003 answers the SMS invite's contact picker and 3001 the purchase screen. 4001 to 4003
		// answer the Play Games sign-in, achievements and leaderboard screens, as the tests use
		// them. Any other code is ignored.
		if (requestCode == 2003) {
			FBSendInviteSMS.ContactPicked(data);
		} else if (requestCode == 3001) {
			mGoogleIAP.onActivityResult(resultCode, data);
		} else if (requestCode >= 4001 && requestCode <= 4003) {
			mGooglePlus.onActivityResult(requestCode, resultCode);
		}
	}

	public void DebugLog(String message) {
		Log.d("FantasyBeat", message);
	}
}
