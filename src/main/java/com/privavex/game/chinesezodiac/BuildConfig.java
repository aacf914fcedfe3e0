package com.privavex.game.chinesezodiac;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
