/*
 * Audio device subclass whose only override reports the playback position as zero.
 */
package app.player;

import javazoom.jl.player.AudioDeviceBase;

public class FallbackPlayer extends AudioDeviceBase {

    @Override
    public int getPosition() {
        return 0;
    }
}
