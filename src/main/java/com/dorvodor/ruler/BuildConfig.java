package com.dorvodor.ruler;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
