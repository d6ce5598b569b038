package app.tracking

import kotlin.reflect.jvm.internal.impl.incremental.components.Position
import kotlin.reflect.jvm.internal.impl.incremental.components.ScopeKind

/**
 * Receives reports of symbol lookups through [report].
 */
interface LookupTracker {
    /**
     * Lets callers skip building report arguments when this is false.
     */
    val isEnabled: Boolean

    fun report(filePath: String, position: Position, scopeFqName: String, scopeKind: ScopeKind, name: String)

    /**
     * Tracker that is disabled and ignores every report.
     */
    object NoOpLookupTracker : LookupTracker {
        // Always false, so callers checking isEnabled never reach report.
        override val isEnabled: Boolean
            get() = false

        // Deliberately empty: every lookup report is dropped.
        override fun report(filePath: String, position: Position, scopeFqName: String, scopeKind: ScopeKind, name: String) {
        }
    }
}
