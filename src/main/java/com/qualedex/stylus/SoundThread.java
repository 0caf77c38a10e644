/*
 * On resume, flags the track that fits the game status when music is on. Status 2 flags the
 * welcome song, status 3 and the listed play, tutorial, menu and editor states flag the in-game
 * song, and the after-game state flags the game-over song. Indexes 0, 1 and 2 match the song
 * constants in SoundConstants.
 */
package com.qualedex.stylus;

import com.qualedex.game.BaseSoundThread;

public class SoundThread extends BaseSoundThread {
	
	@Override
	public void onResume() {
		if ( GameConstants.playMusic ) {
			if ( GameConstants.gameStatus == 2 ) {	// welcome song
				sc.playMusic[0] = true;
			}
			else if ( GameConstants.gameStatus == 3
				|| GameConstants.gameStatus == GameConstants.IN_TEST
				|| GameConstants.gameStatus == GameConstants.IN_TUTORIAL_TEST
				|| GameConstants.gameStatus == GameConstants.IN_TUTORIAL
				|| GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT
				|| GameConstants.gameStatus == GameConstants.IN_PACK_SELECT
				|| GameConstants.gameStatus == GameConstants.IN_EDITOR ) {	// in-game song
				sc.playMusic[2] = true;
			}
			else if ( GameConstants.gameStatus == GameConstants.IN_AFTERGAME ) {	// game over song
				sc.playMusic[1] = true;
			}
		}

	}

}
