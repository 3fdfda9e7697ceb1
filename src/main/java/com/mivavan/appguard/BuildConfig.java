package com.mivavan.appguard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
