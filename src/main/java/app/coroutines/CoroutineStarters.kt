// 使用 kotlinx.coroutines 与标准库的内部 API
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * ## 开启一个未调度的协程
 *
 * @param c1 完成时被恢复的续体
 */
fun <T> (suspend () -> T).startUndispatched(c1: Continuation<T>) {
    // probeCoroutineCreated lets debug probes wrap c1; every later resume goes to the returned
    // completion, not directly to c1.
    val completion = probeCoroutineCreated(c1)
    //以不拦截的方式启动此协程
    val result: Any? = try {
        //在调用方的上下文中更新线程上下文，执行完毕后恢复
        val context = c1.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension completes the coroutine with a failure instead of
        // escaping to the caller.
        completion.resumeWith(Result.failure(e))
        return
    }
    // A value other than COROUTINE_SUSPENDED means the block finished synchronously, so completion
    // is resumed here; if it suspended, the block resumes completion itself later.
    @Suppress("UNCHECKED_CAST")
    if (result !== COROUTINE_SUSPENDED) completion.resumeWith(Result.success(result as T))
}

/**
 * ## 带有接收者的未调度协程
 *
 * @param receiver 接收者
 * @param c1 完成时被恢复的续体
 */
fun <R, T> (suspend R.() -> T).startUndispatchedWithReceiver(
    receiver: R,
    c1: Continuation<T>
) {
    // Same flow as startUndispatched, with receiver passed as the block's receiver.
    val completion = probeCoroutineCreated(c1)
    //以不拦截的方式启动此协程
    val result: Any? = try {
        //在调用方的上下文中更新线程上下文，执行完毕后恢复
        val context = c1.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
        return
    }
    @Suppress("UNCHECKED_CAST")
    if (result !== COROUTINE_SUSPENDED) completion.resumeWith(Result.success(result as T))

}

/**
 * Runs block on the calling thread as this scope's body and returns either its value or
 * COROUTINE_SUSPENDED; failures are rethrown rather than returned.
 */
fun <T, R> ScopeCoroutine<in T>.undispatchedResult(receiver: R, block: suspend R.() -> T): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // Wrapping the throwable lets makeCompletingOnce record it as the scope's failure.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Moves the scope to completing once; COMPLETING_WAITING_CHILDREN means children are still
    // running, so the caller must suspend until they finish.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        val completionV = uCont
        // With stack-trace recovery on and a frame available, the rethrown exception gets the
        // caller's frames added.
        throw if (RECOVER_STACK_TRACES &&
            completionV is CoroutineStackFrame) {
            recoverFromStackFrame(
                cause,
                completionV
            )
        } else cause
    }
    // Unwraps any internal incomplete-state box to hand back the plain result.
    return state.unboxState()
}

/**
 * Like undispatchedResult, but a TimeoutCancellationException raised by this scope's own timeout
 * is not rethrown from the state.
 */
fun <T, R> ScopeCoroutine<in T>.undispatchedResultIgnoringTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        // 只忽略由本协程自身触发的超时
        if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
            val completionV = uCont
            throw if (RECOVER_STACK_TRACES &&
                completionV is CoroutineStackFrame) {
                recoverFromStackFrame(
                    cause,
                    completionV
                )
            } else cause
        }
        // When the timeout was this scope's own but the block itself threw, the block's exception
        // is what surfaces.
        if (result is CompletedExceptionally) {
            val e = result.cause
            val completionV = uCont
            throw if (RECOVER_STACK_TRACES &&
                completionV is CoroutineStackFrame) {
                recoverFromStackFrame(
                    e,
                    completionV
                )
            } else e
        }
        // Otherwise the block's own return value is passed back despite the scope having timed
        // out.
        return result
    }
    return state.unboxState()
}
