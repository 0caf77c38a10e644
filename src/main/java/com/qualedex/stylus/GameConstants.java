package com.qualedex.stylus;

import com.qualedex.game.BaseGameConstants;

/**
 * This class contains the game-specific constants, extending the
 * <code>BaseGameConstants</code>.
 * 
 * @see BaseGameConstants
 */
public class GameConstants extends BaseGameConstants {
	/**
	 * A constant identifying one of the game's states: the state after a
	 * game.
	 */
	public static final int IN_AFTERGAME = 5;

	/**
	 * A constant identifying one of the game's states: the test state.
	 */
	public static final int IN_TEST = 4;

	/**
	 * A constant identifying one of the game's states: the pack selection.
	 */
	public static final int IN_PACK_SELECT = 6;

	/**
	 * A constant identifying one of the game's states: the level selection.
	 */
	public static final int IN_LEVEL_SELECT = 7;

	/**
	 * A constant identifying one of the game's states: the tutorial.
	 */
	public static final int IN_TUTORIAL = 8;

	/**
	 * A constant identifying one of the game's states: the editor.
	 */
	public static final int IN_EDITOR = 9;

	/**
	 * A constant identifying one of the game's states: the test of individual
	 * tutorials.
	 */
	public static final int IN_TUTORIAL_TEST = 10;

	/**
	 * This property contains the name of the file that saves the highscores.
	 */
	public static final String HIGHSCORE_FILE = "phone_company_highscores.txt";

	/**
	 * This property contains the name of the file that saves the best scores.
	 */
	public static final String BESTSCORE_FILE = "phone_company_bestscores.txt";

	/**
	 * Whether the playfield info has already been shown.
	 */
	public static boolean playfieldInfoShown;

	/**
	 * A tag identifying this game in LogCat output.
	 */
	public static String LOG_NAME = "THE PHONE COMPANY";

	/**
	 * This boolean controls whether debug messages are shown in LogCat or not.
	 */
	public static boolean SHOW_LOG = true;
}
