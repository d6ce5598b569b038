package com.yy.skymedia;

/**
 * Stand-in for the loader of the native SkyMedia library (skycore). The library can't be had
 * here: the engine's native methods are served by the Java stand-in SkyEngine (through the
 * Robolectric shadows beside it), so there is nothing to load.
 */
public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static void load() {
        SkyLog.debug("NativeLibraryLoader", "skycore: Java stand-in engine");
    }
}
