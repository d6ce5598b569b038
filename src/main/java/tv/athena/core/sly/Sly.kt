package tv.athena.core.sly

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.KLog

/**
 * Message bus: a posted message goes to every subscribed object's methods that carry
 * [MessageBinding] and take one parameter of the message's type. Scheduler 0 is the main thread,
 * any other value a background thread; delay is in milliseconds.
 */
object Sly {
    private const val TAG = "Sly"
    private val subscribers = CopyOnWriteArrayList<Any>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background = Executors.newSingleThreadScheduledExecutor()

    fun subscribe(subscriber: Any) {
        if (subscribers.none { it === subscriber }) {
            subscribers.add(subscriber)
        }
    }

    fun unSubscribe(subscriber: Any) {
        subscribers.removeAll { it === subscriber }
    }

    fun postMessage(message: SlyMessage) {
        for (subscriber in subscribers) {
            for (method in subscriber.javaClass.methods) {
                val binding = method.getAnnotation(MessageBinding::class.java) ?: continue
                val params = method.parameterTypes
                if (params.size == 1 && params[0].isInstance(message)) {
                    dispatch(subscriber, method, message, binding)
                }
            }
        }
    }

    private fun dispatch(subscriber: Any, method: Method, message: SlyMessage, binding: MessageBinding) {
        val call = Runnable {
            try {
                method.invoke(subscriber, message)
            } catch (e: Exception) {
                KLog.e(TAG, "deliver ${message.javaClass.simpleName} to ${method.name}", e)
            }
        }
        if (binding.scheduler == 0) {
            mainHandler.postDelayed(call, binding.delay)
        } else {
            background.schedule(call, binding.delay, TimeUnit.MILLISECONDS)
        }
    }
}
