/*
 * Checks FBAudioManager against Robolectric's sound pool under a decoding shadow. The playbacks
 * helper reads back what the pool was asked to play for each asset under Sound/.
 */
package net.norrelix.fantasybeatgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.media.ShadowDecodingSoundPool;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecodingSoundPool.class)
public class SoundsTest {
	private UnityPlayerNativeActivity activity;
	private FBAudioManager sounds;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		sounds = activity.mAudioManager;
	}

	private List<ShadowSoundPool.Playback> playbacks(String name) throws Exception {
		return shadowOf(sounds).getPathPlaybacks(
				ShadowDecodingSoundPool.sourceOf(activity.getAssets().openFd("Sound/" + name + ".ogg")));
	}

	@Test
	public void loadedSoundsPlayWithLoopAndClampedPitch() throws Exception {
		// missing has no asset, so it is left out and only two ids come back.
		JSONObject ids = new JSONObject(sounds.loadSounds("{\"soundNames\":[\"tap\",\"drum\",\"missing\"]}"));
		int tap = ids.getInt("tap");
		int drum = ids.getInt("drum");
		assertEquals(2, ids.length());
		assertNotEquals(tap, drum);
		// Returns 0 until the load completes on the main looper.
		assertEquals(0, sounds.playSound(tap, 1f, false, 1f));

		ShadowLooper.idleMainLooper();
		assertNotEquals(0, sounds.playSound(tap, 0.5f, true, 3f));
		assertNotEquals(0, sounds.playSound(drum, 1f, false, 0.2f));
		// Volume goes to both channels and looping becomes -1. Pitch 3 is clamped to 2, and 0.2 is
		// raised to 0.5.
		assertEquals(new ShadowSoundPool.Playback(tap, 0.5f, 0.5f, 0, -1, 2f), playbacks("tap").get(0));
		assertEquals(new ShadowSoundPool.Playback(drum, 1f, 1f, 0, 0, 0.5f), playbacks("drum").get(0));

		sounds.unloadSound(tap);
		assertEquals(0, sounds.playSound(tap, 1f, false, 1f));
		// Loading again after an unload gives a new id.
		assertNotEquals(tap, sounds.loadSound("tap"));
	}

	@Test
	public void loadRules() {
		// A name with no asset gives 0, and loading the same name twice returns the same id. Ids
		// are handed out in sequence, and a soundNames value that is not an array yields null.
		assertEquals(0, sounds.loadSound("missing"));
		int tap = sounds.loadSound("tap");
		assertEquals(tap, sounds.loadSound("tap"));
		assertEquals(tap + 1, sounds.loadSound("drum"));
		assertNull(sounds.loadSounds("{\"soundNames\":\"tap\"}"));
	}
}
