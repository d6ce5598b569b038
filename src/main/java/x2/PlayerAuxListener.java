package x2;

/** Hears every player's state changes and statistics, beside its own callback. */
public interface PlayerAuxListener {
    default void onPlayerStateChanged(String url, int state, int error) {
    }

    default void onStatistics(String statistics) {
    }
}
