package com.pelnovel.pqr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
