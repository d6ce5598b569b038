package com.yy.webgame.ar;

/** Stand-in for the AR mini-game engine's callback: the events the game reports to its host. */
public interface IARGameRendererCallback {
    void onGameEvent(String event);
}
