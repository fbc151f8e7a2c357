package com.raltelio.ck3bao.tv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
