@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.Result
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * ## 以异常恢复协程并重新抛出该异常
 *
 * @param c 续体
 * @param e 协程异常抛出来的信息
 */
fun resumeWithException(c: kotlin.coroutines.Continuation<*>, e: Throwable) {
    // It resumes first and then rethrows, so the continuation is completed and the caller still
    // sees the failure.
    c.resumeWith(kotlin.Result.failure(e))
    throw e
}

/**
 * ## 安全的恢复协程
 *
 * @param c1 会被恢复的续体
 * @param c2 出错时以异常恢复的续体
 */
internal fun resumeUnitSafely(c1: kotlin.coroutines.Continuation<Unit>, c2: kotlin.coroutines.Continuation<*>) {
    try {
        c1.intercepted().resumeCancellableWith(
            Result.success(Unit),
            null
        )
    } catch (he: Throwable) {
        // A throw during the resume fails c2, not c1, and then propagates out of this function.
        resumeWithException(c2, he)
    }
}

/**
 * ## 可取消的开启新的协程
 *
 * @receiver 带有返回值的协程主体
 * @param completion 带有返回值的续体
 */
@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutineCancellable(completion: kotlin.coroutines.Continuation<T>) {
    try {
        // The coroutine is created without a dispatcher and then wrapped with the context's
        // interceptor, so its first step is dispatched and checks for cancellation.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(
            Result.success(Unit),
            null
        )
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}

/**
 * ## 可取消的开启新的协程，附带接收者
 *
 * @param R 接收者类型
 * @param T 协程返回值类型
 * @param receiver The receiver
 * @param c1 带有返回值的续体
 * @param onCancellation 取消监听器
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R,
    c1: kotlin.coroutines.Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, c1).intercepted().resumeCancellableWith(
            Result.success(Unit),
            onCancellation
        )
    } catch (he: Throwable) {
        // A failure while starting resumes c1 with the exception and then rethrows it.
        resumeWithException(c1, he)
    }
}
