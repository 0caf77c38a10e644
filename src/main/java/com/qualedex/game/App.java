package com.qualedex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualedex.framework.Storage;
import com.qualedex.stylus.R;

/**
 * The activity of a game: builds the constants, the game view and its threads, keeps the
 * preferences and the saved state, and offers the dialogs and switches that a game relies on.
 * A game implements the abstract hooks.
 */
public abstract class App extends Activity implements DialogInterface.OnClickListener {

	/**
	 * The key of the game's state in the saved instance state.
	 */
	private static final String STATE_KEY = "gameState";

	/**
	 * Holds the game view (and, with ads, the banner).
	 */
	public RelativeLayout relativeLayout;

	public Storage storage;

	/**
	 * The dialog that showConfirmation shows; its positive button goes to the intro.
	 */
	public Dialog confirm;

	/**
	 * Switches to the desired game status, run on the UI thread (for example after an
	 * interstitial).
	 */
	public Runnable changeStatus = new Runnable() {
		@Override
		public void run() {
			switchToDesiredGameStatus();
		}
	};

	private BaseGameView gameView;
	private BaseGraphicsConstants gc;
	private BaseSoundConstants sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createConstants();
		retrievePreferences(getPreferences(MODE_PRIVATE));
		storage = new Storage(this);
		gameView = createGameView();
		relativeLayout = new RelativeLayout(this);
		relativeLayout.addView(gameView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(relativeLayout);
		initPlayServices();
		outerShowEula();
		Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
		if (state != null) {
			restoreState(state);
		} else {
			toIntro();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		savePreferences(editor);
		editor.apply();
		gameView.pauseThreads();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.resumeThreads();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(STATE_KEY, saveState());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && back()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gameView.endThreads();
		sc.releaseAll(true);
		gc.releaseAll();
	}

	public String getRString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Shows a short toast; safe to call from any thread.
	 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @return true if an app can view an http URL.
	 */
	public boolean getBrowserAvailable() {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		return getPackageManager().resolveActivity(browse, 0) != null;
	}

	public BaseGameView getGameView() {
		return gameView;
	}

	public BaseGraphicsConstants getGc() {
		return gc;
	}

	public void setGc(BaseGraphicsConstants gc) {
		this.gc = gc;
	}

	public BaseSoundConstants getSc() {
		return sc;
	}

	public void setSc(BaseSoundConstants sc) {
		this.sc = sc;
	}

	/**
	 * Called after each status change: the next frame repaints its background.
	 */
	public void handleStatusChange() {
		gameView.getGameThread().forceRedraw();
	}

	/**
	 * Shows the licence text.
	 */
	public void showEula() {
		showMessage(R.string.eulaTitle, R.string.eulaText);
	}

	/**
	 * Shows a text in a dialog with an OK button.
	 */
	protected void showMessage(int titleId, int textId) {
		Dialog message = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round)
				.setTitle(getRString(titleId)).setMessage(getRString(textId))
				.setPositiveButton(getRString(R.string.ok), this).setCancelable(true).create();
		if (!isFinishing()) {
			message.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == confirm && which == DialogInterface.BUTTON_POSITIVE) {
			toIntro();
		}
	}

	/**
	 * Reads the persistent settings.
	 */
	public abstract void retrievePreferences(SharedPreferences prefs);

	/**
	 * Writes the persistent settings (onPause applies them).
	 */
	public abstract void savePreferences(SharedPreferences.Editor prefsEditor);

	public Bundle saveState() {
		Bundle state = new Bundle();
		state.putBundle("view", gameView.saveState());
		return state;
	}

	public void restoreState(Bundle savedState) {
		gameView.restoreState(savedState.getBundle("view"));
	}

	public abstract BaseGameView createGameView();

	public abstract void createConstants();

	public abstract void toIntro();

	/**
	 * Handles the back key.
	 * @return false to leave the key to the system.
	 */
	public abstract boolean back();

	public abstract void switchToDesiredGameStatus();

	public abstract void initPlayServices();

	public abstract void outerShowEula();

	public abstract void pauseGame();

	public abstract void showConfirmation();

	public abstract void showRateDialog();
}
