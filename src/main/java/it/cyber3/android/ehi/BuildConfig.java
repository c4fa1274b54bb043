package it.cyber3.android.ehi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
