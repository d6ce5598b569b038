/*
 * A PlayerControl implementation that has only an empty public no-argument constructor.
 */
package app.player2;

public class PlayerImpl implements PlayerControl {

    public PlayerImpl() {
    }
}
