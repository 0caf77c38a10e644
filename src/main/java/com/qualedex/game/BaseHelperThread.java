package com.qualedex.game;

/**
 * Does the resize work: builds the images for a new surface size, then lets the game lay out
 * its playfield again (innerResize). Runs off the UI thread unless the game is single threaded.
 */
public abstract class BaseHelperThread implements Runnable {

	private App app;
	private int width;
	private int height;

	void init(App app) {
		this.app = app;
	}

	public App getApp() {
		return app;
	}

	void resize(int width, int height, boolean ownThread) {
		this.width = width;
		this.height = height;
		if (ownThread) {
			new Thread(this, "HelperThread").start();
		} else {
			run();
		}
	}

	@Override
	public void run() {
		BaseGraphicsConstants gc = app.getGc();
		synchronized (gc) {
			gc.GenerateScaledImages(width, height, app);
			innerResize();
		}
		app.getGameView().getGameThread().forceRedraw();
	}

	public abstract void innerResize();
}
