/*
 * Handles touch input for the game surface and creates the game-specific game, helper and sound
 * threads. onTouchEvent reads the global GameConstants.gameStatus and routes each action to one of
 * several handlers: the control button bar, the status bar's test button, the playfield, the level
 * select layout or the after-game message board. Sounds are requested by setting flags in the
 * sound constants' playSound array. A playfield gesture yields at most one undo entry: the
 * playfield string is captured before a change and pushed once, tracked by validGameTouch and
 * undoSaved across DOWN, MOVE and UP. gameOver reports whether the playfield is solved; GameThread
 * uses it to end a test run.
 */
package com.qualedex.stylus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameView;
import com.qualedex.game.ControlButtonBar;

import java.util.Date;

/**
 * Game surface view that routes touch input to the game.
 */
public class GameView extends BaseGameView implements SurfaceHolder.Callback {

	Date date = new Date();
	long time = date.getTime();

	/**
	 * True only after a DOWN reached the playfield in a playable state. MOVE events are ignored
	 * otherwise, and the flag is cleared on UP and by startGame.
	 */
	public boolean validGameTouch;

	private int startTouchX = -1; // Stores the x coordinate
	private int startTouchY = -1; // Stores the y coordinate
	/**
	 * Playfield string captured before a touch or move, pushed to the undo list only if that touch
	 * or move changed the playfield.
	 */
	private String tempUndoString;
	/**
	 * Whether the current gesture has already pushed its undo entry, so later moves in the same
	 * gesture add none.
	 */
	private boolean undoSaved;
	private int controlButtonNumber;
	private int touchedSpinner = -1;
	
	public GameView(Context context, Game game) {
		super(context, game);
	}
	
	@Override
	public GameThread createGameThread(App appArg, Storage storageArg, String surfaceHolderArg, boolean singleThreaded) {
		return new GameThread(appArg, storageArg, surfaceHolderArg, singleThreaded);
	}
	
	@Override
	public HelperThread createHelperThread() {
		return new HelperThread();
	}
	
	@Override
	public SoundThread createSoundThread() {
		SoundThread st = new SoundThread();
		// The sound thread receives the Game instance as its context.
		st.context = this.getApplication();
		return st;
	}
	
	@Override
	public SoundThread getSoundThread() {
		return (SoundThread) super.getSoundThread();
	}

	
	@Override
	public GameThread getGameThread() {
		return (GameThread) super.getGameThread();
	}

	@Override
	public HelperThread getHelperThread() {
		return (HelperThread) super.getHelperThread();
	}
	
	@Override
	public Game getApplication() {
		return (Game) super.getApplication();
	}
	
	
	/**
	 * Invoked by the Android framework to obtain a parcelable Bundle with the
	 * state of the game
	 */
	@Override
	public Bundle saveState() {
		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "GameView - saveState()");
		}
		// The returned bundle carries no entries, and restoreState reads nothing back.
		Bundle map = new Bundle();

		// not implemented for stylus

		return map;
	}


	
	
	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME,  "Surface Changed - Triggering scaled image generation");
		}

		// Serializes the base class's resize handling with any other code that synchronizes on the
		// same holder.
		synchronized (holder) {
			super.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch coordinates are rounded to whole pixels to match the integer hit-test rectangles.
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Control bar hits are checked first, so they take priority over the test button and
			// the playfield.
			if (getApplication().getGc().controlButtonBar.boardDimensions.contains(x, y)) {
				controlButtonNumber = getApplication().getGc().controlButtonBar.controlButtonHit(x, y);
				// Buttons 0 and 1 toggle music and sound effects and set the icon to match the new
				// setting. Buttons 4 and 5 work in every status.
				if (controlButtonNumber == 0) {
					getApplication().toggleMusic();
					getApplication().getSc().playSound[SoundConstants.CLING_SOUND] = true;
					if (GameConstants.playMusic) {
						getApplication().getGc().controlButtonBar.buttonType[0] = ControlButtonBar.BUTTON_TYPE_ON;
					} else {
						getApplication().getGc().controlButtonBar.buttonType[0] = ControlButtonBar.BUTTON_TYPE_OFF;
					}
				} else if (controlButtonNumber == 1) {
					GameConstants.playSFX = !GameConstants.playSFX; // toggle SFX
					getApplication().getSc().playSound[SoundConstants.CLING_SOUND] = true;
					if (GameConstants.playSFX) {
						getApplication().getGc().controlButtonBar.buttonType[1] = ControlButtonBar.BUTTON_TYPE_ON;
					} else {
						getApplication().getGc().controlButtonBar.buttonType[1] = ControlButtonBar.BUTTON_TYPE_OFF;
					}
				} else if (controlButtonNumber == 4) {
					getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
					getApplication().toPackSelect();
				} else if (controlButtonNumber == 5) {
					getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
					getApplication().showAboutDialog();
				} else if (GameConstants.gameStatus != 3 && !(GameConstants.gameStatus == GameConstants.IN_TUTORIAL && getApplication().tutorial.isActionStep())) {
					if (controlButtonNumber == 2) {

						getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
						getApplication().showShoppingDialog();
					}
					else if (controlButtonNumber == 3) {
						getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
						getApplication().showSettingsDialog();
					}
					else {
						getApplication().getSc().playSound[SoundConstants.CONFLICT_SOUND] = true;
					}
				} else {
					if (controlButtonNumber == 2) {
						// With nothing to undo the player gets a message and the conflict sound
						// instead of a change.
						if (!getApplication().undos.undoPossible()) {
							getApplication().playfield.lastMessage = getApplication().getRString(R.string.noUndo);
							getApplication().getSc().playSound[SoundConstants.CONFLICT_SOUND] = true;
						} else {
							getApplication().undoMove();
							getApplication().playfield.lastMessage = getApplication().getRString(
									R.string.undoDone);
							getApplication().getSc().playSound[SoundConstants.CLING_SOUND] = true;
						}
					}
					else if (controlButtonNumber == 3) {
						getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
						getApplication().showLoadSaveDialog();
					}
					else {
						getApplication().getSc().playSound[SoundConstants.CONFLICT_SOUND] = true;
					}
				}
			} else if (getApplication().getGc().statusBar.testButtonHit(x, y)) {
				// The test button works only in status 3 or a tutorial action step. It runs
				// testNet and switches to IN_TEST or IN_TUTORIAL_TEST, which GameThread drives
				// until the test run completes.
				if (GameConstants.gameStatus != 3 && !(GameConstants.gameStatus == GameConstants.IN_TUTORIAL && getApplication().tutorial.isActionStep())) {
					getApplication().getSc().playSound[SoundConstants.CONFLICT_SOUND] = true;
				} else {
					getApplication().playfield.testNet();
					if (GameConstants.gameStatus == 3) {
						GameConstants.gameStatus = GameConstants.IN_TEST;
					} else {
						GameConstants.gameStatus = GameConstants.IN_TUTORIAL_TEST;
					}
					getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
					
				}
			} else if (GameConstants.gameStatus == 3 || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL && getApplication().tutorial.isActionStep())) {
				// Outside the tutorial, the first playfield touch while the info board is showing
				// only dismisses it and makes no move.
				if ((GameConstants.playfieldInfoShown || GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
					// Snapshot taken before onTouch so an undo restores the pre-touch state; it is
					// pushed only when onTouch reports a change.
					tempUndoString = getApplication().playfield.toString();
					validGameTouch = true;
					if ( getApplication().playfield.onTouch(x, y, getApplication().getGc())) {
						getApplication().undos.addMove(tempUndoString);
						undoSaved = true;
					}
					else {
						undoSaved = false;
					}
				} else {

					// dont save an undo, because between it and the next move the user will see an info message
					GameConstants.playfieldInfoShown = true;
				}
			}
			// DOWN is always consumed, so the view keeps receiving the gesture's MOVE and UP
			// events.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if ((GameConstants.gameStatus == 3 || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL && getApplication().tutorial.isActionStep()))
					&& validGameTouch) {
				if (!undoSaved) {
					// Until the gesture has saved an undo entry, the snapshot is retaken before
					// each move, so the entry holds the state just before the first changing move.
					tempUndoString = getApplication().playfield.toString();
				}
				if ( getApplication().playfield.onMove(x, y, getApplication().getGc()) && !undoSaved) {
					getApplication().undos.addMove(tempUndoString);
					undoSaved = true;
					if (GameConstants.SHOW_LOG) {
						Log.i(GameConstants.LOG_NAME, "Playfield Undo Saved - onMove");
					}
				}
			} else {
				// Returning false leaves moves outside active play unhandled.
				return false;
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if ((GameConstants.gameStatus == 3 || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL && getApplication().tutorial.isActionStep()))) {
				// Ends the gesture so the next DOWN starts a fresh undo entry.
				undoSaved = false;
				validGameTouch = false;
			} else if (GameConstants.gameStatus == 2) {
				// Lifting a finger in status 2 starts the game if the tutorial was already shown,
				// otherwise the tutorial.
				if (getApplication().tutorial.tutorialWasShown) {
					getApplication().toGame(false);
				} else {
					getApplication().toTutorial();
				}
			}else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL && !getApplication().tutorial.isActionStep()){
				// Non-action tutorial steps advance on each lift; after the last step the game
				// starts.
				if (!getApplication().tutorial.next(getApplication())) {
					// The tutorial did not have a next step. Continue with the game.
					getApplication().toGame(false);
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_PACK_SELECT || GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
				int intPanel = getApplication().getGc().levelSelectLayout.panelTouched(x, y);
				if (intPanel < 0) {
					getApplication().getSc().playSound[SoundConstants.CONFLICT_SOUND] = true;
				} else {
					getApplication().getSc().playSound[SoundConstants.CLICK_SOUND] = true;
					// When no pack is current, the panel picks a pack. Panel 0 always opens; other
					// panels open only when IS_LOCKED is false, otherwise the unlock dialog is
					// shown.
					if (getApplication().getGc().levelSelectLayout.getCurrentPack() == -1) {
						if (intPanel == 0  || !GameConstants.IS_LOCKED) {
							getApplication().toLevelSelect(intPanel);
						}
						else {
							getApplication().showUnlockDialog();
						}
					} else {
						// 15 levels per pack
						getApplication().setLevel(getApplication().getGc().levelSelectLayout.getCurrentPack() * LevelPack.LEVELS_PER_PACK + intPanel + 1);
						// Levels are numbered from 1: pack p and panel i give p * LEVELS_PER_PACK
						// + i + 1, so pack 0, panel 0 is level 1.
						getApplication().toGame(false);
					}
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTERGAME) {
				// After-game buttons react only when the board currently draws them and the lift
				// falls inside them.
				if (getApplication().getGc().bigMessageBoard.drawButton1 && getApplication().getGc().bigMessageBoard.button1.contains(x, y)) {
					getApplication().nextLevel();
				} else if (getApplication().getGc().bigMessageBoard.drawButton2 && getApplication().getGc().bigMessageBoard.button2.contains(x, y)) {
					getApplication().returnToGame();
				}
			}
			return true;
		}

		// Other actions, such as cancel, are not handled and return false.
		return false;

	}

	public void startGame() {
		// Restarts the thread's timing and drops any gesture in progress so a stale move cannot
		// reach the new game.
		getGameThread().resetTime();
		validGameTouch = false;
	}

	public boolean gameOver() {
		return getApplication().playfield.isSolved();
	}

	@Override
	public void restoreState(Bundle bundle) {
	}

}
