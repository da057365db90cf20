/*
 * Connects the game to Google Play Games sign-in, achievements and one leaderboard, and holds back
 * requests made while offline. Each public call either acts at once on the connected
 * GoogleApiClient or records a pending action code in connectedStateList, with achievement IDs and
 * the latest score kept alongside. onConnected replays those pending actions and then empties the
 * list. A failed connection may open a resolution screen whose result, like those of the
 * achievement (4002) and leaderboard (4003) screens, reaches this class only when the host
 * activity passes it to onActivityResult.
 */
package net.norrelix.fantasybeatgoogle;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBGooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private final String LeaderBoardID = "CgkItJ_0vqwGEAIQMg";
	
	/**
	 * Action codes stored in connectedStateList; NONE_STATE means connect without queuing
	 * anything, and ConnectGoogleAPI never stores it.
	 */
	private final int NONE_STATE = 1000;
	private final int SHOW_ACHIEVEMENT = 1001;
	private final int SHOW_LEADERBOARD = 1002;
	private final int UNLOCK_MISSION_LIST = 1003;
	private final int SEND_CHALLENGE_SCORE = 1004;
	
	private UnityPlayerNativeActivity mMainActivity = null;
	   
    //Google API Client
    public GoogleApiClient mGoogleApiClient;    
    /**
     * While true, new connect attempts and second resolutions are blocked; it is cleared by
     * onActivityResult for code 4001 or when the resolution screen fails to start.
     */
    public boolean mResolvingConnectionFailure = false; //resolution in progress
    
    /**
     * Pending actions for onConnected, each code at most once; emptied after every successful
     * connection.
     */
    private ArrayList<Integer> connectedStateList = new ArrayList<Integer>();
    /**
     * Achievement IDs to unlock once connected, with no duplicates.
     */
    private ArrayList<String> connectedUnlockMissionList = new ArrayList<String>();
    /**
     * Only the latest offline score is kept: SendChallengeScore(120) then SendChallengeScore(90)
     * while disconnected submits 90 on connect.
     */
    private int connectedChallengeScore = 0;
    
    public FBGooglePlus(Bundle bundle) {
    	// The activity comes from the static UnityPlayerNativeActivity.mMainActivity, so that
    	// field has to be set first or the DebugLog call below throws.
    	mMainActivity = UnityPlayerNativeActivity.mMainActivity;
    	
    	// Builds the client without connecting; a connection starts only through ConnectGoogleAPI.
    	mGoogleApiClient = new GoogleApiClient.Builder(mMainActivity)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
			.build();
    	mMainActivity.DebugLog("Google API Client Create.");
    }
    
    // Sign out of Google Play Games
    public void onDestroy() {
    	// Signs out only when connected; the client itself is not disconnected here.
    	if(mGoogleApiClient.isConnected()) {
			Games.signOut(mGoogleApiClient);
			mMainActivity.DebugLog("Google API Client disconnect.");
		}
    }
    
    @Override
	public void onConnected(Bundle connectionHint) {		
		// Connected Google Play
		mMainActivity.DebugLog("GooglePlay connected.");
		
		// The list is cleared after unlocking so a later connection does not unlock the same IDs
		// again.
		if(connectedStateList.contains(UNLOCK_MISSION_LIST)) {			
			mMainActivity.DebugLog("After connected, unlock missions.");
			
			for(int i = 0; i < connectedUnlockMissionList.size(); i++) {
				Games.Achievements.unlock(mGoogleApiClient, connectedUnlockMissionList.get(i));			
			}
			
			connectedUnlockMissionList.clear();
		}
		
		if(connectedStateList.contains(SEND_CHALLENGE_SCORE)) {			
			mMainActivity.DebugLog("After connected, send Challenge score.");
			
			// connectedChallengeScore is not reset, but the code is removed at the end of this
			// method, so the score is sent once.
			Games.Leaderboards.submitScore(mGoogleApiClient, LeaderBoardID, connectedChallengeScore);
		}
		
		// At most one screen opens; when both display codes are queued, achievements are shown and
		// the leaderboard request is dropped.
		if(connectedStateList.contains(SHOW_ACHIEVEMENT)) {
			mMainActivity.DebugLog("After connected, show Achievement.");
			
			mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 4002);
		}
		else if(connectedStateList.contains(SHOW_LEADERBOARD)) {			
			mMainActivity.DebugLog("After connected, show Leaderboard.");
			
			mMainActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LeaderBoardID), 4003);
		}
		// Every queued code is dropped here, including display requests, so a later reconnect
		// replays nothing.
		connectedStateList.clear();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		mMainActivity.DebugLog("Connection suspended : " + cause);
		// Reconnects without queuing a new action; codes already queued stay in the list.
		ConnectGoogleAPI(NONE_STATE);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures with no resolution are ignored, leaving queued actions for the next successful
		// connect.
		if(mResolvingConnectionFailure) {
			mMainActivity.DebugLog("Connection failed and already resolving.");
		}
		else if(result.hasResolution()) {		
			mMainActivity.DebugLog("Connection failed : " + result);
			
			try {				
                mResolvingConnectionFailure = true;
                // The outcome comes back through onActivityResult with request code 4001.
                result.startResolutionForResult(mMainActivity, 4001);
            } catch (IntentSender.SendIntentException e) { 
                // If the resolution screen cannot start, the flag is cleared and a plain connect
                // is tried instead.
                mResolvingConnectionFailure = false;
                ConnectGoogleAPI(NONE_STATE);
            }
		}
	}
    
    //try mGoogleApiClient.connect()
    private boolean ConnectGoogleAPI(int state) {
    	// Returns true only when already connected, so the caller may act now; false means the
    	// action was queued for onConnected.
    	if(mGoogleApiClient.isConnected()) {
    		mMainActivity.DebugLog("Already Google API connected or connecting");
			return true; // already connected
    	}
    	
    	// Queued before connecting so onConnected finds the action; duplicates are skipped.
    	if((state != NONE_STATE) && !connectedStateList.contains(state)) {    		
    		connectedStateList.add(state);
    	}
    	
		// No new connect starts while a resolution is open or a connect is running; the queued
		// action waits for that attempt.
		if (!mResolvingConnectionFailure && !mGoogleApiClient.isConnecting()) {
			mMainActivity.DebugLog("Start Google API connect.");
			
			mGoogleApiClient.connect();
		}
		
		return false;
    }
    
    public void onActivityResult(int requestCode, int resultCode) {
		if(requestCode == 4001) {
			mMainActivity.DebugLog("REQUEST_RESOLVE_CONNECT_FAIL : " + Integer.toString(resultCode));
			
            mResolvingConnectionFailure = false;
            
            // Reconnects only when the user completed the resolution; otherwise queued actions
            // wait for the next login.
            if (resultCode == Activity.RESULT_OK) {
            	ConnectGoogleAPI(NONE_STATE);
            }
		}
		else if(requestCode == 4002) {
			mMainActivity.DebugLog("REQUEST_SHOW_ACHIEVEMENT : " + Integer.toString(resultCode));
			
			if (resultCode != Activity.RESULT_OK) {
				mMainActivity.DebugLog("Show Achievement failed : " + Integer.toString(resultCode));
            }
		}
		else if(requestCode == 4003) {
			mMainActivity.DebugLog("REQUEST_SHOW_LEADERBOARD : " + Integer.toString(resultCode));
			
			if (resultCode != Activity.RESULT_OK) {
				mMainActivity.DebugLog("Show Leaderboard failed : " + Integer.toString(resultCode));
            }
		}
	}
    
  	public void GooglePlusLogin()
  	{
  		mMainActivity.DebugLog("Trying Google API connect");
  		
  		ConnectGoogleAPI(NONE_STATE);
  	}
  	
	/**
	 * Expects JSON such as {"missionList":["a","b"]}; on a JSONException the IDs added before it
	 * stay queued and the method still goes on below.
	 */
	public void MissonListChecking(String json_missionlist) {
		mMainActivity.DebugLog("Google API Misson List Checking");
				
		try {
			JSONObject obj = new JSONObject(json_missionlist);
			JSONArray ja = obj.getJSONArray("missionList");
			
			for(int ii=0; ii < ja.length(); ii++) {
				String id = ja.getString(ii);
				
				if(!connectedUnlockMissionList.contains(id)) {
					connectedUnlockMissionList.add(id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
						
		// Also flushes IDs queued earlier by CompleteAchievement; when offline it only marks the
		// unlock pending and does not start a connection.
		if(mGoogleApiClient.isConnected()) {
			for(int i = 0; i < connectedUnlockMissionList.size(); i++) {
				Games.Achievements.unlock(mGoogleApiClient, connectedUnlockMissionList.get(i));			
			}
			
			connectedUnlockMissionList.clear();
		}
		else {
			if(!connectedStateList.contains(UNLOCK_MISSION_LIST)) {
				connectedStateList.add(UNLOCK_MISSION_LIST);
			}
		}
	}
	
	public void CompleteAchievement(String achievement_ID) {
		mMainActivity.DebugLog("Google API Unlock Achievement.");
		
		if (mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, achievement_ID);
		}
		else {
			// Offline unlocks wait for a connection started elsewhere, for example by
			// GooglePlusLogin.
			if(!connectedStateList.contains(UNLOCK_MISSION_LIST)) {
				connectedStateList.add(UNLOCK_MISSION_LIST);
			}
			
			if(!connectedUnlockMissionList.contains(achievement_ID)) {
				connectedUnlockMissionList.add(achievement_ID);
			}
		}
	}
	
	public void SendChallengeScore(int score) {
		mMainActivity.DebugLog("Google API Send Challenge Score.");
				
		if(mGoogleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, LeaderBoardID, score);
		}
		else {			
			// Like the unlock methods, this only queues and does not start a connection.
			if(!connectedStateList.contains(SEND_CHALLENGE_SCORE)) {
				connectedStateList.add(SEND_CHALLENGE_SCORE);
			}
			
			connectedChallengeScore = score;
		}
	}
	
	public void ShowGooglePlayBoard(boolean isAchievement) {
		mMainActivity.DebugLog("Google API Show Achievement.");
		
		// When isAchievement is true but not connected, ConnectGoogleAPI returns false and the
		// else branch also queues SHOW_LEADERBOARD; onConnected still opens only achievements
		// because it checks that code first.
		if(isAchievement && ConnectGoogleAPI(SHOW_ACHIEVEMENT)) {
			mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 4002);
		}
		else {
			if(ConnectGoogleAPI(SHOW_LEADERBOARD)) {
				mMainActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LeaderBoardID), 4003);
			}
		}
	}
}
