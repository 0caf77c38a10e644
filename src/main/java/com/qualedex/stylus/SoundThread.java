package com.qualedex.stylus;

import com.qualedex.game.BaseSoundThread;

public class SoundThread extends BaseSoundThread {
	
	@Override
	public void onResume() {
		if ( GameConstants.playMusic ) {
			// Only sets a flag for the song matching gameStatus; handleMusic does the playing.
			// Statuses not listed start no song.
			if ( GameConstants.gameStatus == 2 ) {	// welcome song
				sc.playMusic[0] = true;
			}
			else if ( GameConstants.gameStatus == 3
				|| GameConstants.gameStatus == 4
				|| GameConstants.gameStatus == 10
				|| GameConstants.gameStatus == 8
				|| GameConstants.gameStatus == 7
				|| GameConstants.gameStatus == 6
				|| GameConstants.gameStatus == 9 ) {	// in-game song
				sc.playMusic[2] = true;
			}
			else if ( GameConstants.gameStatus == 5 ) {	// game over song
				sc.playMusic[1] = true;
			}
		}

	}

}
