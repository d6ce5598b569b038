/*
 * Fixed set of modes, each pairing an integer code with enabled and persistent flags; only
 * DISABLED is not enabled and only LEGACY is persistent.
 */
package app.mode;

public class Mode {
    @Deprecated
    public static final Mode LEGACY = new Mode(1, true, true);
    public static final Mode NORMAL = new Mode(0, true, false);
    public static final Mode DISABLED = new Mode(2, false, false);
    public static final Mode FAST = new Mode(3, true, false);
    public static final Mode SLOW = new Mode(4, true, false);
    /**
     * Each mode's index in this array equals its code, 0 through 4.
     */
    public static final Mode[] VALUES = {NORMAL, LEGACY, DISABLED, FAST, SLOW};
    public final int code;
    public final boolean enabled;
    public final boolean persistent;

    public Mode(int code, boolean enabled, boolean persistent) {
        this.code = code;
        this.enabled = enabled;
        this.persistent = persistent;
    }
}
