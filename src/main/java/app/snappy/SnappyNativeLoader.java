/*
 * Loads the snappy-android native library at most once and hands out one shared SnappyNative,
 * created on the first getSnappy call; all methods synchronize on the class, and setSnappy can
 * replace the instance.
 */
package app.snappy;

import com.wellato.snappy.SnappyNative;

public class SnappyNativeLoader {
    public static volatile SnappyNative snappy;
    public static boolean nativeLoaded;

    public static synchronized void loadNativeLibrary() {
        if (!nativeLoaded) {
            System.loadLibrary("snappy-android");
            // The flag is set only after loadLibrary returns, so a failed load throws and a later
            // call tries again.
            nativeLoaded = true;
        }
    }

    /**
     * get or create new instance of snappy
     *
     * @return instance which initialized already
     */
    synchronized public static SnappyNative getSnappy() {
        if (snappy != null) {
            return snappy;
        }
        loadNativeLibrary();
        setSnappy(new SnappyNative());
        return snappy;
    }

    public synchronized static void setSnappy(SnappyNative snappy) {
        SnappyNativeLoader.snappy = snappy;
    }

}
