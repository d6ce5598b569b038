/*
 * Callback that gets whether undo and redo are possible after each change.
 */
package com.dralavo.davinci.editor.segment;

public interface UndoRedoListener {
    void onUndoRedoStateChanged(boolean canUndo, boolean canRedo);
}
