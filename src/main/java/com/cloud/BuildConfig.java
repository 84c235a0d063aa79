package com.cloud;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
