package com.mitazo.media.explorer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
