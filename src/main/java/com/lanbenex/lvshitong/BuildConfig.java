package com.lanbenex.lvshitong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
