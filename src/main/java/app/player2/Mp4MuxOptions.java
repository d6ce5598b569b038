/*
 * Holds MP4 fragment settings, off and zero by default, and prints them in toString with a label
 * for each field.
 */
package app.player2;

public class Mp4MuxOptions {
    public boolean fragmentEnabled = false;
    public int fragmentDuration = 0;
    public int fragmentInterleave = 0;

    @Override
    public String toString() {
        return "MP4MuxOptions: mFragmentEnable=" + fragmentEnabled
                + " mFragDuation=" + fragmentDuration
                + " mFragInterleave=" + fragmentInterleave;
    }
}
