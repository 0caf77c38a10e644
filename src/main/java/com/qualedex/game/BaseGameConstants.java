package com.qualedex.game;

/**
 * The constants and the global game state shared by the framework and the game. A game extends
 * this class with its own constants (GameConstants).
 */
public class BaseGameConstants {
	/**
	 * A tag identifying the framework in LogCat output.
	 */
	public static String LOG_NAME = "QUALEDEX GAME";

	/**
	 * This boolean controls whether debug messages are shown in LogCat or not.
	 */
	public static boolean SHOW_LOG = false;

	/**
	 * Extra levels stay locked until billing reports the unlock purchase.
	 */
	public static boolean IS_LOCKED = true;

	/**
	 * The current game status; the game starts at the intro (2).
	 */
	public static int gameStatus = 2;

	/**
	 * The status to switch to after an interstitial (see App.switchToDesiredGameStatus).
	 */
	public static int desiredGameStatus = 2;

	public static boolean playMusic = true;

	public static boolean playSFX = true;

	/**
	 * Number of finished levels, counted up to 100, and whether the rate dialog has been shown.
	 */
	public static int rateCounter = 0;

	public static boolean rateDialogShown = false;

	/**
	 * When true, the game loop runs on the UI thread's looper instead of its own threads (set by
	 * a host that drives the UI thread itself, before the activity is created).
	 */
	public static boolean SINGLE_THREADED = false;
}
