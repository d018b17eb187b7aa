package com.dravalix.hoops;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's short effects from a SoundPool, under the indices HoopsView uses: 1 floor
 * bounce, 2 swoosh, 3 backboard, 4 rim, 5 basket, 6 time up, 7 wall, 8 bonus or challenge done.
 * Nothing plays while the game's sound setting (HoopsView.isSound) is off.
 */
public class SoundManager {

	private static final int[] EFFECTS = {0, R.raw.bounce, R.raw.swoosh, R.raw.backboard, R.raw.rim,
			R.raw.basket, R.raw.timeup, R.raw.wall, R.raw.bonus};

	private static SoundManager instance;
	static SoundPool soundPool;
	private static SparseIntArray soundIds;
	private static Context context;

	private SoundManager() {
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	public static void initSounds(Context theContext) {
		context = theContext;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new SparseIntArray();
	}

	public static void loadSounds() {
		for (int index = 1; index < EFFECTS.length; index++)
			soundIds.put(index, soundPool.load(context, EFFECTS[index], 1));
	}

	/** speed is the playback rate, 1.0 being normal. */
	public static void playSound(int index, float speed) {
		if (!HoopsView.isSound)
			return;
		soundPool.play(soundIds.get(index), 1f, 1f, 1, 0, speed);
	}
}
