package com.example.microdisk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
