package com.app.taozhihang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
