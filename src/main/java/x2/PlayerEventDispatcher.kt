package x2

/** Holds the one aux listener that hears all players' events (none until one is set). */
object PlayerEventDispatcher {
    @Volatile
    var auxListener: PlayerAuxListener? = null
}
