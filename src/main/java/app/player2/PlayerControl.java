package app.player2;

/**
 * Marks a player that can be controlled; it declares no methods.
 */
public interface PlayerControl {
}
