package com.qualedex.gameWithAds;

import com.qualedex.game.BaseHelperThread;

/**
 * The helper thread of a game with ads.
 */
public abstract class BaseHelperThreadWithAds extends BaseHelperThread {
}
