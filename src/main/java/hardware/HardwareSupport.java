package hardware;

/**
 * What this device supports, as the media engine found it: Camera2 (on until found unusable),
 * horizontal flip of pictures, and whether the native libraries match the CPU.
 */
public final class HardwareSupport {
    private static volatile boolean sCamera2Enabled = true;
    private static volatile boolean sAbiMismatch;

    private HardwareSupport() {
    }

    public static boolean isCamera2Enabled() {
        return sCamera2Enabled;
    }

    public static void setCamera2Enabled(boolean enabled) {
        sCamera2Enabled = enabled;
    }

    public static void setAbiMismatch(boolean mismatch) {
        sAbiMismatch = mismatch;
    }

    public static boolean isFlipSupported() {
        return false;
    }
}
