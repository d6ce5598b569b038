package app.player;

import javazoom.jl.player.b_2;

public class FallbackPlayer extends b_2 {

    /**
     * Always reports position 0, whatever has been played.
     */
    @Override
    public int getPosition() {
        return 0;
    }
}
