/*
 * Renders each frame of the game onto a surface canvas and advances its animated state, choosing
 * what to paint from the status passed in by the base thread. Static screens are composed into the
 * shared buffer bitmap held by the graphics constants. That buffer is rebuilt only when the status
 * differs from lastPaintedStatus or a redraw was forced. Each frame copies the buffer to the
 * canvas and overlays control bars, message boards and red highlights.
 * performGameStatusSpecificAction updates stars or the playfield and then calls lockCanvasAndDraw.
 * Afterwards it checks tutorial and test results, which may change the global game status.
 */
package com.qualedex.stylus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.gameWithAds.BaseGameThreadWithAds;

class GameThread extends BaseGameThreadWithAds {
	/**
	 * Recomputed after each automatic net test during a tutorial action step: true while the
	 * playfield is solved, so drawPlayfield outlines the test button in red.
	 */
	private boolean highlightTestButton = false;
	/**
	 * Reused by every background rebuild; sourceRect and destRect are created on the first
	 * drawGameBackground call and only reset afterwards.
	 */
	private Rect sourceRect;
	private Rect destRect;
	private int starIndex;
	int fieldIndex;
	
	/**
	 * Set by forceRedraw and consumed at the start of the next drawPlayfield call, which then
	 * invalidates lastPaintedStatus so the buffered background is rebuilt.
	 */
	boolean forceRedraw = false;

	public GameThread(App appArg, Storage storageArg, String surfaceHolderArg, boolean singleThreaded) {
		super(appArg, storageArg, surfaceHolderArg, singleThreaded);
	}

	public GameView getGameView() {
		return (GameView) super.getGameView();
	}

	public Game getApp() {
		return (Game) super.getApp();
	}

	public GraphicsConstants getGc() {
		return (GraphicsConstants) super.getGc();
	}

	public void performStatusIndependentAction() {

	}

	@Override
	public void init(App appArg, BaseGraphicsConstants basegcArg) {
		super.init(appArg, basegcArg);
	}

	private void drawText(Canvas canvas, String msg) {
		getGc().basicTextPaint.setColor(Color.BLUE);
		getGc().basicTextPaint.setTextSize(getGc().headingTextSize);
		getGc().basicTextFontMetrics = getGc().basicTextPaint.getFontMetrics();
		// Centers the text. x is half the leftover width after measuring the string. The baseline
		// is shifted by the font's ascent and descent: with height 800, ascent -30 and descent 8,
		// y = (800 - (-22)) / 2 = 411.
		canvas.drawText(msg, (canvas.getWidth() - getGc().basicTextPaint.measureText(msg)) / 2,
				(canvas.getHeight() - (getGc().basicTextFontMetrics.ascent + getGc().basicTextFontMetrics.descent)) / 2,
				getGc().basicTextPaint);
	}

	private void drawIntroBackground(Canvas canvas) {
		getGc().blacken(canvas, getGc().gameWidth, getGc().gameHeight, 0, 0);
	}

	/**
	 * Rebuilds the static game screen in the off-screen buffer, back to front: clear, panel and
	 * status text field bitmaps, control bar background, scaled field background, status bar
	 * background, then a full playfield paint (flag true). Later layers overwrite earlier ones, so
	 * the order matters.
	 */
	private void drawGameBackground() {
		getGc().clear(getGc().bufferCanvas, getGc().bufferCanvas.getWidth(), getGc().bufferCanvas.getHeight(), 0, 0);

		getGc().bufferCanvas.drawBitmap(getGc().panelBackground, getGc().panelXOffset, getGc().panelYOffset, getGc().cPaint);
		getGc().bufferCanvas.drawBitmap(getGc().panelTextfield, getGc().statusTextXOffset, getGc().statusTextYOffset, getGc().cPaint);

		getGc().controlButtonBar.drawBackground(getGc().bufferCanvas, getGc());

		if (sourceRect == null) {
			sourceRect = new Rect();
		}
		if (destRect == null) {
			destRect = new Rect();
		}

		// scale the background bitmap onto the field area
		sourceRect.set(0, 0, getGc().background.getWidth(), getGc().background.getHeight());
		// Target is the field rectangle. For example, fieldXOffset 10 and fieldWidth 300 give left
		// 10 and right 310, so the bitmap is stretched to the field whatever its own size.
		destRect.set(getGc().fieldXOffset, getGc().fieldYOffset, getGc().fieldXOffset + getGc().fieldWidth, getGc().fieldYOffset + getGc().fieldHeight);

		getGc().bufferCanvas.drawBitmap(getGc().background, sourceRect, destRect, getGc().cPaint);

		getGc().statusBar.drawBackground(getGc().bufferCanvas, getGc());

		getApp().playfield.paint(getGc().bufferCanvas, getGc(), true);
	}
	

	/**
	 * Per-frame overlays drawn straight onto the canvas. Each bar is updated with the elapsed time
	 * before it is drawn, so its animation advances by the frame interval; the graphics constants
	 * are updated last.
	 */
	private void drawControlElements(Canvas canvas, long elapsedMillis) {
		getGc().controlButtonBar.update(elapsedMillis);
		getGc().controlButtonBar.draw(canvas, getGc());
		getGc().statusBar.update(elapsedMillis);

		getGc().statusBar.draw(canvas, getGc(), getApp().playfield);
		getGc().update(elapsedMillis);
	}

	/**
	 * Rebuilds the buffered background only on a status change. With newLight the playfield is
	 * also repainted into the buffer (flag false) before the copy, so its changing state shows
	 * this frame. Control overlays are drawn after the copy so they stay on top.
	 */
	private void drawGame(Canvas canvas, int refLastPaintedStatus, long elapsedMillis, boolean newLight) {
		if (lastPaintedStatus != refLastPaintedStatus) {
			drawGameBackground();
			// Recorded here so the next frame with the same status skips the rebuild.
			lastPaintedStatus = refLastPaintedStatus;
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "Game - Buffer Background Canvas painted");
			}
		}
		if (newLight) {
			getApp().playfield.paint(getGc().bufferCanvas, getGc(), false);
		}

		canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);

		drawControlElements(canvas, elapsedMillis);
	}

	private void drawPackSelect(Canvas canvas, int refLastPaintedStatus, long elapsedMillis) {
		if (lastPaintedStatus != refLastPaintedStatus) {
			// coming from pack or level select, the game background is already there
			if (lastPaintedStatus != GameConstants.IN_PACK_SELECT && lastPaintedStatus != GameConstants.IN_LEVEL_SELECT) {
				drawGameBackground();
				// Scores are recalculated only when entering the select screens from elsewhere,
				// not when switching between pack and level select.
				getApp().levelPack.calcScores();
			}
			// Drawn on every status change, including pack to level select, over the game
			// background already in the buffer.
			getGc().levelSelectLayout.drawBackground(getGc().bufferCanvas, getApp());
			lastPaintedStatus = refLastPaintedStatus;

			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "PackSelect - Buffer Background Canvas painted");
			}
		}

		canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);

		getGc().levelSelectLayout.draw(canvas, getGc(), getApp());

		drawControlElements(canvas, elapsedMillis);
	}

	private void drawAfterGame(Canvas canvas, int refLastPaintedStatus, long elapsedMillis) {
		if (lastPaintedStatus != refLastPaintedStatus) {
			// Entering this screen clears the buffer once, so later frames copy an empty buffer
			// and only the big star is animated and drawn on top.
			getGc().clear(getGc().bufferCanvas, getGc().bufferCanvas.getWidth(), getGc().bufferCanvas.getHeight(), 0, 0);
			lastPaintedStatus = refLastPaintedStatus;
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "Game - Buffer Background Canvas painted");
			}
		}
		canvas.drawBitmap(getGc().bufferBitmap, 0, 0, getGc().cPaint);

		getGc().bigStar.handleUpdates(elapsedMillis);
		getGc().bigStar.draw(canvas);
	}

	public void forceRedraw() {
		//we do a full background redraw in the next drawing cycle
		this.forceRedraw = true;
	}


	public void drawPlayfield(Canvas canvas, int refLastPaintedStatus, long elapsedMillis) {
		// a forced redraw repaints the buffered background
		if (forceRedraw) {
			// Forces the comparisons in drawGame and drawPackSelect to see a change for any
			// non-negative status, so the background is rebuilt this frame.
			this.lastPaintedStatus = -1;
			this.forceRedraw = false;
		}
		if (refLastPaintedStatus == 2) {
			drawGame(canvas, refLastPaintedStatus, elapsedMillis, false);
			// The logo target is the logo's own size enlarged by the shift on each side. For
			// example, a 100-wide logo at x 50 with shift 5 spans 45 to 155, so the logo is drawn
			// scaled with the lighting paint.
			getGc().logoTarget.set(getGc().logoXOffset - getGc().logoXShift, getGc().logoYOffset - getGc().logoYShift,
					getGc().logoXOffset + getGc().logo.getWidth() + getGc().logoXShift, getGc().logoYOffset + getGc().logo.getHeight()
							+ getGc().logoYShift);
			canvas.drawBitmap(getGc().logo, getGc().logoRect, getGc().logoTarget, getGc().lightingPaint);
		} else if (refLastPaintedStatus == 3 || refLastPaintedStatus == GameConstants.IN_EDITOR) {
			drawGame(canvas, refLastPaintedStatus, elapsedMillis, true);
			// The info board overlays the playfield until GameView sets playfieldInfoShown on the
			// first playfield touch.
			if (!GameConstants.playfieldInfoShown) {
				// explain the game until the info has been dismissed
				getGc().infoMessageBoard.drawBackground(canvas, getGc());
				getGc().infoMessageBoard.draw(canvas, getGc());
			}
		} else if (refLastPaintedStatus == GameConstants.IN_TUTORIAL) {
			drawGame(canvas, refLastPaintedStatus, elapsedMillis, true);
			// Non-action tutorial steps show the notice board. On action steps the test button is
			// outlined only while highlightTestButton is set.
			if (!getApp().tutorial.isActionStep()) {
				getGc().noticeMessageBoard.drawBackground(canvas, getGc());
				getGc().noticeMessageBoard.draw(canvas, getGc());
			} else if (highlightTestButton) {
				canvas.drawRect(getGc().statusBar.testButton, getGc().redBorderPaint);
			}

			// Tutorial step 8 outlines every status bar label field; step 10 outlines control
			// buttons 4 and 5, which GameView maps to pack select and the about dialog.
			if (getApp().tutorial.getStep() == 8) {
				for (fieldIndex = 0; fieldIndex < StatusBar.NUMBER_OF_LABELS; fieldIndex++) {
					canvas.drawRect(getGc().statusBar.field[fieldIndex], getGc().redBorderPaint);
				}
			} else if (getApp().tutorial.getStep() == 10) {
				canvas.drawRect(getGc().controlButtonBar.controlButton[4], getGc().redBorderPaint);
				canvas.drawRect(getGc().controlButtonBar.controlButton[5], getGc().redBorderPaint);
			}

		} else if (refLastPaintedStatus == GameConstants.IN_TEST || refLastPaintedStatus == GameConstants.IN_TUTORIAL_TEST) {
			// The test animation is advanced before the game is drawn, so this frame shows its
			// latest state.
			getApp().playfield.drawTest(elapsedMillis);
			drawGame(canvas, refLastPaintedStatus, elapsedMillis, true);
		} else if (refLastPaintedStatus == GameConstants.IN_AFTERGAME) {
			// newLight is false, so the buffer keeps the playfield as last painted while the big
			// message board overlays it.
			drawGame(canvas, refLastPaintedStatus, elapsedMillis, false);
			getGc().bigMessageBoard.drawBackground(canvas, getGc());
			getGc().bigMessageBoard.draw(canvas, getGc());
		} else if (refLastPaintedStatus == GameConstants.IN_PACK_SELECT || refLastPaintedStatus == GameConstants.IN_LEVEL_SELECT) {
			drawPackSelect(canvas, refLastPaintedStatus, elapsedMillis);
		} else {
			if (GameConstants.gameStatus == 20) {
				getGc().blacken(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);    			
			}
			else {
				getGc().blacken(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);    			
			}
		}

		
		// Stored even for the blackened fallback screens, so the next frame of the same status
		// skips any rebuild.
		lastPaintedStatus = refLastPaintedStatus;
	}


	@Override
	public void performGameStatusSpecificAction(int refLastPaintedStatus) {
		if (refLastPaintedStatus == 2) {
			// Star slots may be null and are skipped; elapsed is the base thread's frame interval.
			for (starIndex = 0; starIndex < BaseGraphicsConstants.MAX_STARS; starIndex++) {
				if (getGc().stars[starIndex] != null) {
					getGc().stars[starIndex].handleUpdates(elapsed);
				}
			}
		} else if (refLastPaintedStatus == 3 || refLastPaintedStatus == GameConstants.IN_TEST
				|| refLastPaintedStatus == GameConstants.IN_TUTORIAL_TEST || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL && getApp().tutorial.isActionStep())) {
			getApp().playfield.update(elapsed);
		}

		// Drawing happens after the updates and before the result checks below, so a status change
		// made below takes effect from the next frame.
		lockCanvasAndDraw(refLastPaintedStatus);

		// if net was loaded in the resolve section of the tutorial, test it
		// automatically
		if (refLastPaintedStatus == GameConstants.IN_TUTORIAL && getApp().tutorial.isActionStep()) {
			// The net is tested every frame of a tutorial action step, so the test-button
			// highlight follows the current solved state.
			getApp().playfield.testNet();
			if (getApp().playfield.isSolved()) {
				highlightTestButton = true;
			} else {
				highlightTestButton = false;
			}

		} else if ((refLastPaintedStatus == GameConstants.IN_TEST || refLastPaintedStatus == GameConstants.IN_TUTORIAL_TEST)
				&& getApp().playfield.drawTestCompleted()) {
			// When a test run finishes and the playfield is solved, a normal test goes to the
			// after-game screen with no flag, while a tutorial test returns to the tutorial and
			// advances one step.
			if (getGameView().gameOver()) {
				if (refLastPaintedStatus == GameConstants.IN_TEST) {
					getApp().toAfterGame(false);
				} else {
					GameConstants.gameStatus = GameConstants.IN_TUTORIAL;
					getApp().tutorial.next(getApp());
				}
				getApp().playfield.lastMessage = getApp().getRString(R.string.congratulations);
			} else {
				getApp().playfield.stopDrawTest();
				// Builds a message such as "only 3 of 5 are connected" from localized strings and
				// the playfield counts.
				getApp().playfield.lastMessage = getApp().getRString(R.string.only) + " " + String.valueOf(getApp().playfield.getNumberOfConnectedPhones()) + " "
						+ getApp().getRString(R.string.of) + " " + String.valueOf(getApp().playfield.getNumberOfPhones()) + " " + getApp().getRString(R.string.areConnected);
				if (refLastPaintedStatus == GameConstants.IN_TEST) {
					// A failed test returns to the screen it started from so the player can keep
					// editing.
					GameConstants.gameStatus = 3;
				} else {
					GameConstants.gameStatus = GameConstants.IN_TUTORIAL;
				}
			}
		}
	}

}
