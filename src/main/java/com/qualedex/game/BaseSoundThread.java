package com.qualedex.game;

import android.content.Context;

/**
 * Plays what the game asks for through the flags of its sound constants: stops all sounds,
 * starts the music, and plays each raised effect while sound effects are on.
 */
public abstract class BaseSoundThread extends Thread {

	/**
	 * Time between two turns, in milliseconds.
	 */
	public static final int TURN_MILLIS = 20;

	public BaseSoundConstants sc;
	public Context context;
	private volatile boolean running = true;

	public BaseSoundThread() {
		super("SoundThread");
	}

	@Override
	public void run() {
		while (running) {
			handleSounds();
			try {
				sleep(TURN_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One turn: handles the raised flags.
	 */
	public synchronized void handleSounds() {
		if (sc.stopAllSounds) {
			sc.stopAllSounds = false;
			sc.stopSounds();
		}
		sc.handleMusic();
		for (int i = 0; i < sc.playSound.length; i++) {
			if (sc.playSound[i]) {
				sc.playSound[i] = false;
				Integer soundId = sc.soundsLoaded ? sc.soundPoolMap.get(i) : null;
				if (BaseGameConstants.playSFX && soundId != null) {
					sc.soundPool.play(soundId, sc.defaultVolume, sc.defaultVolume, 1, 0, 1.0f);
				}
			}
		}
	}

	/**
	 * Called when the game resumes: a game raises the music that fits its status.
	 */
	public abstract void onResume();

	/**
	 * Ends the turns; waits for the thread so that nothing plays after the sounds are released.
	 */
	void end() {
		running = false;
		interrupt();
		try {
			join(TURN_MILLIS * 10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
