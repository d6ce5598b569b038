package command

/**
 * One undoable edit of the davinci editor. [execute] and [undo] change the timeline and keep the update
 * that goes with them; [notifyData] publishes that update.
 */
interface Command {
    fun execute()
    fun undo()
    fun notifyData()
}
