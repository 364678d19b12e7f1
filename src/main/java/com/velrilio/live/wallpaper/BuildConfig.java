package com.velrilio.live.wallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
