/*
 * Stand-in for the device's sound decoder, which Robolectric lacks (its SoundPool shadow has no
 * load from an AssetFileDescriptor). Enabled with @Config(shadows = ShadowDecodingSoundPool.class),
 * it gives each such load a sample id and reports it loaded, status 0, on the main looper. Its
 * playbacks are read with getPathPlaybacks(sourceOf(afd)).
 */
package com.android.media;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowDecodingSoundPool extends ShadowSoundPool {
	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		final String source = sourceOf(afd);
		int sampleId = load(source, priority);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyPathLoaded(source, true);
			}
		});
		return sampleId;
	}

	/** Names a loaded file by where it starts in the app's package. */
	public static String sourceOf(AssetFileDescriptor afd) {
		return "apk@" + afd.getStartOffset();
	}
}
