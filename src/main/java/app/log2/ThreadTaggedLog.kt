/*
 * Decorates another ILog by rewriting each call's tag with a thread prefix, then forwarding the
 * message, lambda, cause and format args unchanged to the delegate. When the delegate is null,
 * every call does nothing. All logging overloads share buildTag, so the tag format stays the same
 * whether messages are plain strings, lazy lambdas or format strings.
 */
package app.log2

import kotlin.jvm.functions.Function0
import com.fenlatra.util.executor.AdInfoMapper
import tv.athena.klog.api.ILog
import tv.athena.util.RuntimeInfo

class ThreadTaggedLog(val delegate: ILog?) : ILog {
    // Prefixes the tag with the current thread unless it already carries a bracketed prefix
    fun buildTag(tag: Any?): String {
        // Non-String tags are reduced to their class's simple name, and a null tag becomes empty.
        val t = when (tag) {
            null -> ""
            is String -> tag
            else -> tag.javaClass.simpleName
        }
        // A '[' anywhere counts as an existing prefix, so for example "[main-1]Foo" passes through
        // unchanged instead of being prefixed again.
        if (t.contains('[')) {
            return t
        }
        // "[MainThread]" needs both the main process and the main thread; otherwise the thread
        // name and id are used, so tag "Net" on thread "pool-2" with id 57 becomes
        // "[pool-2-57]Net".
        val thread = if (RuntimeInfo.sIsMainProcess && AdInfoMapper.isMainThread()) "[MainThread]"
        else Thread.currentThread().let { "[${it.name}-${it.id}]" }
        return thread + t
    }

    /**
     * The lambda is passed on without being invoked, so the delegate decides whether to build the
     * message.
     */
    override fun d(tag: String, message: Function0<*>) {
        delegate?.d(buildTag(tag), message)
    }

    override fun e(tag: String, message: Function0<*>, cause: Throwable?) {
        delegate?.e(buildTag(tag), message, cause)
    }

    override fun i(tag: String, message: Function0<*>) {
        delegate?.i(buildTag(tag), message)
    }

    override fun v(tag: String, message: Function0<*>) {
        delegate?.v(buildTag(tag), message)
    }

    override fun w(tag: String, message: Function0<*>) {
        delegate?.w(buildTag(tag), message)
    }

    override fun d(tag: String, message: String) {
        delegate?.d(buildTag(tag), message)
    }

    override fun e(tag: String, message: String, cause: Throwable?) {
        delegate?.e(buildTag(tag), message, cause)
    }

    override fun i(tag: String, message: String) {
        delegate?.i(buildTag(tag), message)
    }

    override fun v(tag: String, message: String) {
        delegate?.v(buildTag(tag), message)
    }

    override fun w(tag: String, message: String) {
        delegate?.w(buildTag(tag), message)
    }

    /**
     * Spreading args keeps them as separate varargs instead of passing a single array argument.
     */
    override fun d(tag: String, format: String, vararg args: Any?) {
        delegate?.d(buildTag(tag), format, *args)
    }

    /**
     * In the error overload, cause comes before the format args, matching the delegate's
     * signature.
     */
    override fun e(tag: String, format: String, cause: Throwable?, vararg args: Any?) {
        delegate?.e(buildTag(tag), format, cause, *args)
    }

    override fun i(tag: String, format: String, vararg args: Any?) {
        delegate?.i(buildTag(tag), format, *args)
    }

    override fun v(tag: String, format: String, vararg args: Any?) {
        delegate?.v(buildTag(tag), format, *args)
    }

    override fun w(tag: String, format: String, vararg args: Any?) {
        delegate?.w(buildTag(tag), format, *args)
    }

    override fun logcatVisible(visible: Boolean) {

    }
}
