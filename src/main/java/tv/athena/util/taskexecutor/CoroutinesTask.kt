package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block] on a coroutine ([BG] unless [runOn] says [UI]), then hands its result to
 * [onResponse] or its exception to [onError], each on the thread chosen for it (default [BG]).
 * Nothing runs until [run] or [runDelay].
 */
class CoroutinesTask<T>(private val block: () -> T) {
    private var runOn = BG
    private var responseOn = BG
    private var errorOn = BG
    private var response: ((T) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null
    private var job: Job? = null

    fun runOn(scheduler: Int) = apply { runOn = scheduler }

    fun responseOn(scheduler: Int) = apply { responseOn = scheduler }

    fun errorOn(scheduler: Int) = apply { errorOn = scheduler }

    fun onResponse(callback: (T) -> Unit) = apply { response = callback }

    fun onError(callback: (Throwable) -> Unit) = apply { error = callback }

    fun run(): CoroutinesTask<T> = runDelay(0L)

    fun runDelay(delayMillis: Int): CoroutinesTask<T> = runDelay(delayMillis.toLong())

    fun runDelay(delayMillis: Long): CoroutinesTask<T> = apply {
        job = GlobalScope.launch(dispatcher(runOn)) {
            if (delayMillis > 0) delay(delayMillis)
            val result = try {
                block()
            } catch (e: Throwable) {
                error?.let { withContext(dispatcher(errorOn)) { it(e) } }
                return@launch
            }
            response?.let { withContext(dispatcher(responseOn)) { it(result) } }
        }
    }

    fun cancel() {
        job?.cancel()
    }

    companion object {
        const val UI = 0
        const val BG = 1

        private fun dispatcher(scheduler: Int): CoroutineDispatcher =
            if (scheduler == UI) Dispatchers.Main else Dispatchers.IO
    }
}

fun <T> heavy(block: () -> T): CoroutinesTask<T> = CoroutinesTask(block)
