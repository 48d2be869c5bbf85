package com.lannevia.DocToPdf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
