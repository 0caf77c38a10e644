package com.qualedex.game;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualedex.framework.Storage;

/**
 * The surface the game draws on. It owns the game, helper and sound threads: the game thread
 * draws the frames, the helper thread builds the images for each surface size and the sound
 * thread plays the raised music and effect flags.
 */
public abstract class BaseGameView extends SurfaceView implements SurfaceHolder.Callback {

	private final App app;
	private final boolean singleThreaded = BaseGameConstants.SINGLE_THREADED;
	private final BaseGameThread gameThread;
	private final BaseHelperThread helperThread;
	private final BaseSoundThread soundThread;

	public BaseGameView(Context context, App app) {
		super(context);
		this.app = app;
		getHolder().addCallback(this);
		setFocusable(true);
		gameThread = createGameThread(app, app.storage, "GameThread", singleThreaded);
		gameThread.init(app, app.getGc());
		helperThread = createHelperThread();
		helperThread.init(app);
		soundThread = createSoundThread();
		soundThread.sc = app.getSc();
	}

	public abstract BaseGameThread createGameThread(App app, Storage storage, String threadName, boolean singleThreaded);

	public abstract BaseHelperThread createHelperThread();

	public abstract BaseSoundThread createSoundThread();

	public App getApplication() {
		return app;
	}

	public BaseGameThread getGameThread() {
		return gameThread;
	}

	public BaseHelperThread getHelperThread() {
		return helperThread;
	}

	public BaseSoundThread getSoundThread() {
		return soundThread;
	}

	/**
	 * The view's own state, kept in the game's saved state.
	 */
	public Bundle saveState() {
		return new Bundle();
	}

	public void restoreState(Bundle bundle) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		gameThread.startLoop();
		if (!singleThreaded && soundThread.getState() == Thread.State.NEW) {
			soundThread.start();
		}
		gameThread.unpause();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		helperThread.resize(width, height, !singleThreaded);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gameThread.pause();
	}

	void pauseThreads() {
		gameThread.pause();
		app.getSc().stopSounds();
	}

	void resumeThreads() {
		gameThread.unpause();
		soundThread.onResume();
	}

	void endThreads() {
		gameThread.end();
		soundThread.end();
	}
}
