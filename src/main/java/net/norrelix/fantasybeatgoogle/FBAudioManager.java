/*
 * Loads Ogg clips from the Sound asset folder into a SoundPool on the music stream, and plays,
 * stops, pauses and resumes them by ID. Loading is asynchronous: loadSound records the name-to-ID
 * mapping at once, but an ID becomes playable only after the load-complete listener adds it to
 * soundsSet. playSound refuses any ID that is not yet in that set. unloadSound removes an ID from
 * the pool and from both of these records.
 */
package net.norrelix.fantasybeatgoogle;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBAudioManager extends SoundPool {
	
	private UnityPlayerNativeActivity mMainActivity;
	/**
	 * Caches sound IDs by name, so loading the same name again reuses its ID instead of loading
	 * the file a second time.
	 */
	private HashMap<String, Integer> loadedSoundNames;
	/**
	 * IDs whose load has completed; the listener writes them and playSound checks them before
	 * playing.
	 */
	private HashSet<Integer> soundsSet;
	
	public FBAudioManager(int maxStreams, UnityPlayerNativeActivity activity) {
        super(maxStreams, AudioManager.STREAM_MUSIC, 0);
        mMainActivity = activity;
        loadedSoundNames = new HashMap<String, Integer>();
        soundsSet = new HashSet<Integer>();
        
        setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundsSet.add(sampleId);
			}
		});
        
    }
	
	public int playSound(int soundID, float volume, boolean loop, float pitch) {
		int streamID = 0;
		if (soundID != 0 && soundsSet.contains(soundID)) {
			// Both channels get the same volume, and a loop value of -1 repeats forever. Pitch is
			// clamped to 0.5–2.0, so 3.0 plays at 2.0 and 0.2 plays at 0.5. A sound that is not
			// ready returns stream ID 0.
			streamID = play(soundID, volume, volume, 0, loop ? -1 : 0, pitch < 0.5f ? 0.5f : pitch > 2.0f ? 2.0f : pitch);
		} else {
			mMainActivity.DebugLog("Audio file has not been loaded");
		}
		return streamID;
	}
	
	public void stopSound(int streamID) {
		stop(streamID);
	}
	
	public void pauseSound() {
		autoPause();
	}
	
	public void resumeSound() {
		autoResume();
	}
	
	public int loadSound(String soundName) {
		int soundID;
		if (loadedSoundNames.containsKey(soundName)) {
			soundID = loadedSoundNames.get(soundName);
		} else {
			AssetFileDescriptor afd;
			try {
				afd = mMainActivity.getAssets().openFd("Sound/" + soundName + ".ogg");
			} catch (java.io.IOException e) {
				mMainActivity.DebugLog("Audio file open failed.");
				// 0 signals failure; loadSounds leaves such names out of its result.
				return 0;
			}
			soundID = load(afd, 1);
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			loadedSoundNames.put(soundName, soundID);
			if (soundsSet.contains(soundID)) {
				mMainActivity.DebugLog("Audio already loaded");
			}
		}
		return soundID;
	}
	
	/**
	 * Expects input shaped like {"soundNames":[...]} and returns a JSON object that maps each name
	 * whose file opened to its ID. Returns null if the input is not valid JSON or lacks that
	 * array.
	 */
	public String loadSounds(String jsonSoundNames) {
		String result = null;
		try {
			JSONArray jsonSoundArray = (new JSONObject(jsonSoundNames)).getJSONArray("soundNames");
			JSONObject loadedSounds = new JSONObject();
			for (int i = 0; i < jsonSoundArray.length(); i++) {
				String soundName = jsonSoundArray.getString(i);
				int soundID = loadSound(soundName);
				if (soundID != 0) {
					loadedSounds.put(soundName, soundID);
				}
			}
			result = loadedSounds.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void unloadSound(int soundID) {
		unload(soundID);
		soundsSet.remove(soundID);
		for (String keyName: loadedSoundNames.keySet()) {
			int value = loadedSoundNames.get(keyName);
			if (value == soundID) {
				loadedSoundNames.remove(keyName);
				// Stops at the first match, which also avoids iterating the key set any further
				// after removing from it.
				break;
			}
		}
	}
}
