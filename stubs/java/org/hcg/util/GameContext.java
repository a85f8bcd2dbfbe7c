package org.hcg.util;

import android.app.Activity;

import org.hcg.IF.IF;

/** Stand-in for the host game's context holder (the game is not rebuilt): the running activity is IF's instance. */
public class GameContext {
    public static Activity getActivityInstance() {
        return IF.getInstance();
    }
}
