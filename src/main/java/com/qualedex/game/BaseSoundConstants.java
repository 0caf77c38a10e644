package com.qualedex.game;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * The sounds of a game and the flags through which the game asks the sound thread to play them.
 */
public abstract class BaseSoundConstants {

	/**
	 * Number of effect flags: at least one per effect key of the game.
	 */
	public static final int MAX_SOUNDS = 16;

	/**
	 * Raised to start a song (index chosen by the game).
	 */
	public boolean[] playMusic = new boolean[10];

	/**
	 * Raised to play an effect (index is the effect's key in soundPoolMap).
	 */
	public boolean[] playSound = new boolean[MAX_SOUNDS];

	/**
	 * Raised to stop all music.
	 */
	public boolean stopAllSounds;

	public SoundPool soundPool;

	/**
	 * Effect key to SoundPool sample id.
	 */
	public HashMap<Integer, Integer> soundPoolMap;

	public float defaultVolume;
	public boolean soundsLoaded;
	public boolean isInitialized;

	public void init(App app) {
		loadSounds(app);
		isInitialized = true;
	}

	public abstract void loadSounds(Context context);

	public abstract void handleMusic();

	public abstract void stopSounds();

	public abstract void releaseAll(boolean releasePool);
}
