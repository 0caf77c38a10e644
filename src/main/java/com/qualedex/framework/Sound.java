package com.qualedex.framework;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One piece of music on a MediaPlayer.
 */
public class Sound {

	/**
	 * Null when the music could not be prepared.
	 */
	private MediaPlayer player;

	public Sound(Context context, int rawId, boolean loop, float volume) {
		player = MediaPlayer.create(context, rawId);
		if (player != null) {
			player.setLooping(loop);
			player.setVolume(volume, volume);
		}
	}

	/**
	 * Plays from the start, unless already playing.
	 */
	public void play() {
		if (player != null && !player.isPlaying()) {
			player.seekTo(0);
			player.start();
		}
	}

	public void stop() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
