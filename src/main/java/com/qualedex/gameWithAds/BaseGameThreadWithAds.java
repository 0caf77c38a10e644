package com.qualedex.gameWithAds;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameThread;

/**
 * The game thread of a game with ads.
 */
public abstract class BaseGameThreadWithAds extends BaseGameThread {

	public BaseGameThreadWithAds(App app, Storage storage, String threadName, boolean singleThreaded) {
		super(app, storage, threadName, singleThreaded);
	}
}
