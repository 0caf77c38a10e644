package com.qualedex.stylus;

import com.qualedex.gameWithAds.BaseHelperThreadWithAds;

/**
 * Helper thread.
 *
 */
class HelperThread extends BaseHelperThreadWithAds {

	/**
	 * Returns Game object.
	 */
	public Game getApp() {
		// Assumes the base app is always a Game.
		return (Game) super.getApp();
	}

	/**
	 * Resize board.
	 */
	public void innerResize() {
		// Relays out the playfield with current graphics constants.
		getApp().playfield.resize(getApp().getGc());		
	}
	
}
