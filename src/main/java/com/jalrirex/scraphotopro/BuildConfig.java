package com.jalrirex.scraphotopro;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
