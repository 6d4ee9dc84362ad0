package com.lanrinix.taswak;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
