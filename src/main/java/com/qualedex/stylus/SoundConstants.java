/*
 * Loads and controls the game's audio: three music tracks as Sound objects and seven effects in a
 * SoundPool keyed by the constants below. Music is requested by setting a playMusic flag;
 * handleMusic starts a flagged track and clears its flag, and stopSounds stops every track and
 * clears the flags. loadSounds must run first, since it creates the pool and sets soundsLoaded;
 * releaseAll frees the tracks and, if asked, the pool.
 */
package com.qualedex.stylus;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.qualedex.framework.Sound;
import com.qualedex.game.BaseSoundConstants;

import java.util.HashMap;

/** 
 * SOUND CONSTANTS
 */
public class SoundConstants extends BaseSoundConstants {
	
	/**
	 * These are keys into soundPoolMap, not pool sample ids; values 5 and 7 to 11 are not used
	 * here.
	 */
	public static final int CONFLICT_SOUND = 0;
	public static final int WON_SOUND = 1;
	public static final int LEVEL_COMPLETE_SOUND = 2;
	public static final int CLING_SOUND = 3;
	public static final int CLICK_SOUND = 4;
	public static final int ORGAN_SOUND = 6;
	public static final int BUZZ_SOUND = 12;
	
	/**
	 * Indexes into playMusic.
	 */
	public static final int WELCOME_SONG = 0;
	public static final int GAME_OVER_SONG = 1;
	public static final int IN_GAME_SONG = 2;

	
	public Sound welcomeSong;
	public Sound gameOverSong;
	public Sound inGameSong;

	
	// STOP ALL SOUND
	@Override
	public void stopSounds() {
		
		if ( GameConstants.SHOW_LOG ) Log.i(GameConstants.LOG_NAME, "stopSounds()");
		if (isInitialized) {
			if ( welcomeSong != null ) welcomeSong.stop();
			if ( gameOverSong != null ) gameOverSong.stop();
			if ( inGameSong != null ) inGameSong.stop();
			
			// Clears ten flags, so playMusic must hold at least ten entries.
			for ( int i = 0; i < 10; i++) {
				playMusic[i] = false;
			}
		}
	}
	
	@Override
	public void releaseAll( boolean releasePool ) {
		if ( GameConstants.SHOW_LOG ) Log.i(GameConstants.LOG_NAME, "releaseSounds()");
		if ( welcomeSong != null ) welcomeSong.release();
		if ( gameOverSong != null ) gameOverSong.release();
		if ( inGameSong != null ) inGameSong.release();
		if ( releasePool ) {
			// Needs loadSounds to have run, because the pool and the map are created there.
			soundPool.unload(soundPoolMap.get(WON_SOUND));
			soundPool.unload(soundPoolMap.get(CONFLICT_SOUND));
			soundPool.unload(soundPoolMap.get(CLING_SOUND));
			soundPool.unload(soundPoolMap.get(LEVEL_COMPLETE_SOUND));
			soundPool.unload(soundPoolMap.get(CLICK_SOUND));
			soundPool.unload(soundPoolMap.get(ORGAN_SOUND));
			soundPool.unload(soundPoolMap.get(BUZZ_SOUND));
			soundPool.release();
			soundPool = null;	// Deallocate object
			soundPoolMap = null;
		}
	}
	
	@Override
	public void loadSounds( Context context ) {
		
		if ( GameConstants.SHOW_LOG ) Log.i(GameConstants.LOG_NAME, "loadSounds()");
		
		stopAllSounds = false;	// we actually play sounds
	
		// Music:
		welcomeSong = new Sound(context, R.raw.titlemusic, true, 1.0f);		
		gameOverSong = new Sound(context, R.raw.gameover, true, 1.0f);
		inGameSong = new Sound(context, R.raw.thephonecompanysong, true, 1.0f);
		// At most four effects play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		soundPoolMap = new HashMap<Integer, Integer>();
		
		// S O U N D P O O L - Effects
		soundPoolMap.put(CONFLICT_SOUND, soundPool.load(context, R.raw.conflict, 1));
		soundPoolMap.put(WON_SOUND, soundPool.load(context, R.raw.won, 1));
		soundPoolMap.put(LEVEL_COMPLETE_SOUND, soundPool.load(context, R.raw.bell1, 1));
		soundPoolMap.put(CLING_SOUND, soundPool.load(context, R.raw.cling, 1));
		soundPoolMap.put(CLICK_SOUND, soundPool.load(context, R.raw.click, 1));
		soundPoolMap.put(ORGAN_SOUND, soundPool.load(context, R.raw.organ, 1));
		soundPoolMap.put(BUZZ_SOUND, soundPool.load(context, R.raw.buzz, 1));

		defaultVolume = 1;
		
		soundsLoaded = true;
	}
	
	/*************************************************************************
	 * All music goes here...
	 */
	@Override
	public void handleMusic() {
		if (soundsLoaded) {
			
			// The else-if chain starts at most one track per call, in the order welcome, game
			// over, in-game. The flag is cleared even when music is off, so the request is dropped
			// rather than kept for later.
			if (playMusic[WELCOME_SONG]) {
				playMusic[WELCOME_SONG] = false;
				if ( GameConstants.playMusic && welcomeSong != null ) welcomeSong.play();
	
			} else if (playMusic[GAME_OVER_SONG]) {
				playMusic[GAME_OVER_SONG] = false;
				if ( GameConstants.playMusic && gameOverSong != null ) gameOverSong.play();
	
			} else if (playMusic[IN_GAME_SONG]) {
				playMusic[IN_GAME_SONG] = false;
				if ( GameConstants.playMusic && inGameSong != null ) inGameSong.play();
	
			}
		}
	}
	
}
