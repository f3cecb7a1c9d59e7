package com.lanmerio.jxga;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
