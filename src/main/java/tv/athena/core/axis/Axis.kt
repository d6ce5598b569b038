package tv.athena.core.axis

import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

/**
 * Service locator: the implementation of an interface comes from its `$$AxisBinder` class, is
 * built on the first lookup and kept, so every lookup returns the same instance.
 */
class Axis {
    companion object {
        private const val TAG = "Axis"
        private val services = ConcurrentHashMap<Class<*>, Any>()

        @JvmStatic
        fun <T> getService(clazz: Class<T>): T? {
            services[clazz]?.let { return clazz.cast(it) }
            synchronized(services) {
                services[clazz]?.let { return clazz.cast(it) }
                val binder = try {
                    Class.forName(clazz.name + "\$\$AxisBinder", true, clazz.classLoader)
                } catch (e: ClassNotFoundException) {
                    KLog.w(TAG, "no binder for ${clazz.name}")
                    return null
                }
                @Suppress("UNCHECKED_CAST")
                val service = (binder.newInstance() as AxisProvider<T>).buildAxisPoint(clazz) ?: return null
                services[clazz] = service
                (service as? AxisLifecycle)?.init()
                return service
            }
        }
    }
}
