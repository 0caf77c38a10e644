package com.qualedex.game;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;

/**
 * The frame loop. Each frame measures the time since the last one, performs the status
 * independent action and, once the images exist, the action of the current game status, which
 * draws through lockCanvasAndDraw. Runs as its own thread, or single threaded on the UI thread's
 * looper.
 */
public abstract class BaseGameThread extends Thread {

	/**
	 * Time between two frames, in milliseconds.
	 */
	public static final int FRAME_MILLIS = 16;

	/**
	 * The status whose background is in the buffer; -1 makes the next frame repaint it.
	 */
	protected int lastPaintedStatus = -1;

	/**
	 * Milliseconds since the previous frame.
	 */
	protected long elapsed;

	private App app;
	private BaseGraphicsConstants gc;
	private final boolean singleThreaded;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean running;
	private volatile boolean paused;
	private long lastTime;

	public BaseGameThread(App app, Storage storage, String threadName, boolean singleThreaded) {
		super(threadName);
		this.app = app;
		this.singleThreaded = singleThreaded;
	}

	public void init(App app, BaseGraphicsConstants gc) {
		this.app = app;
		this.gc = gc;
	}

	public App getApp() {
		return app;
	}

	public BaseGameView getGameView() {
		return app.getGameView();
	}

	public BaseGraphicsConstants getGc() {
		return gc;
	}

	/**
	 * Starts the loop, once.
	 */
	void startLoop() {
		if (running) {
			return;
		}
		running = true;
		resetTime();
		if (singleThreaded) {
			handler.post(this);
		} else {
			start();
		}
	}

	@Override
	public void run() {
		if (singleThreaded) {
			frame();
			if (running) {
				handler.postDelayed(this, FRAME_MILLIS);
			}
			return;
		}
		while (running) {
			frame();
			try {
				sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void frame() {
		if (paused) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		elapsed = now - lastTime;
		lastTime = now;
		performStatusIndependentAction();
		synchronized (gc) {
			if (gc.imagesCreated) {
				performGameStatusSpecificAction(BaseGameConstants.gameStatus);
			}
		}
		if (singleThreaded) {
			getGameView().getSoundThread().handleSounds();
		}
	}

	/**
	 * Draws the given status on the surface, if it has a canvas to give.
	 */
	protected void lockCanvasAndDraw(int status) {
		SurfaceHolder holder = getGameView().getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			drawPlayfield(canvas, status, elapsed);
		} finally {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * The next frame measures its time from now.
	 */
	public void resetTime() {
		lastTime = SystemClock.uptimeMillis();
		elapsed = 0;
	}

	/**
	 * The next frame repaints the buffered background.
	 */
	public void forceRedraw() {
		lastPaintedStatus = -1;
	}

	void pause() {
		paused = true;
	}

	void unpause() {
		resetTime();
		paused = false;
	}

	/**
	 * Ends the loop; waits for the thread so that nothing draws after the images are freed.
	 */
	void end() {
		running = false;
		handler.removeCallbacks(this);
		interrupt();
		try {
			join(FRAME_MILLIS * 10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void performStatusIndependentAction() {
	}

	public abstract void performGameStatusSpecificAction(int gameStatus);

	public abstract void drawPlayfield(Canvas canvas, int status, long elapsed);
}
