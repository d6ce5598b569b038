package command

/**
 * The editor's undo and redo stacks. Commands come from IO coroutines as well as the main thread.
 */
object CommandManager {
    private val undoStack = ArrayDeque<Command>()
    private val redoStack = ArrayDeque<Command>()

    @Synchronized
    fun execute(command: Command) {
        command.execute()
        undoStack.addLast(command)
        redoStack.clear()
        command.notifyData()
    }

    @Synchronized
    fun undo() {
        val command = undoStack.removeLastOrNull() ?: return
        command.undo()
        redoStack.addLast(command)
        command.notifyData()
    }

    @Synchronized
    fun redo() {
        val command = redoStack.removeLastOrNull() ?: return
        command.execute()
        undoStack.addLast(command)
        command.notifyData()
    }

    @Synchronized
    fun canUndo() = undoStack.isNotEmpty()

    @Synchronized
    fun canRedo() = redoStack.isNotEmpty()
}
