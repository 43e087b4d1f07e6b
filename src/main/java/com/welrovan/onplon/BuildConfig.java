package com.welrovan.onplon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
