/*
 * Subclass of PlayerBase that adds nothing and inherits everything unchanged.
 */
package app.player;

public class DefaultPlayer extends PlayerBase {
}
