package app.player;

/**
 * The common base of the players here; it holds no state of its own.
 */
public class PlayerBase {
}
