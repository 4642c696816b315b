package com.dorvevio;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
