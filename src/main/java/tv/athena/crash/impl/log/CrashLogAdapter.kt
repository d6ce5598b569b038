/*
 * Routes the crash-report library's ILog calls into KLog, replacing a null tag with MSG_TAG and a
 * null message with MSG_CONTENT so KLog always receives non-null strings. Each overload maps to
 * exactly one KLog call with no filtering or buffering.
 */
package tv.athena.crash.impl.log

import com.yy.sdk.crashreport.ILog
import tv.athena.klog.api.KLog

class CrashLogAdapter : ILog {
    override fun d(tag: String?, msg: String?) {
        KLog.d(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun e(tag: String?, msg: String?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun i(tag: String?, msg: String?) {
        KLog.i(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun v(tag: String?, msg: String?) {
        KLog.v(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun w(tag: String?, msg: String?) {
        KLog.w(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun d(tag: String?, msg: String?, exception: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, exception)
    }

    override fun e(tag: String?, msg: String?, exception: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, exception)
    }

    override fun i(tag: String?, msg: String?, exception: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, exception)
    }

    override fun v(tag: String?, msg: String?, exception: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, exception)
    }

    override fun w(tag: String?, msg: String?, exception: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, exception)
    }

    override fun w(tag: String?, exception: Throwable?) {
        // Only the stack frames are logged, one per line, so the exception's class and message are
        // not included; a null exception or null trace logs MSG_CONTENT instead.
        KLog.w(tag ?: MSG_TAG, exception?.stackTrace?.joinToString("\n") ?: MSG_CONTENT)
    }

}
