package com.dralavo.davinci.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The editor's resource cache: downloads a URL once into the cache folder given to [init], under a name
 * made from the URL, and tells the callbacks of each load on the main thread. Loads carry a tag by which
 * a screen cancels its own.
 */
object DeBitmapLoader {

    interface LoadCallback {
        fun onSuccess(url: String, filepath: String)
        fun onFailure2(url: String, e: Exception)
        fun onProgress(url: String, progress: Int)
    }

    val instance get() = this

    private var cacheDir: File? = null
    private val client = OkHttpClient()
    private val executor = Executors.newFixedThreadPool(3)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val running = ConcurrentHashMap<String, Future<*>>()
    private val callbacks = ConcurrentHashMap<String, MutableList<Pair<Any, LoadCallback>>>()
    private val owners = ConcurrentHashMap<String, Any>()
    private val current = ThreadLocal<Any>()

    fun init(context: Context, dir: File) {
        cacheDir = File(dir, "de_resource").apply { mkdirs() }
    }

    fun getCacheFile(url: String): File {
        val name = BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toByteArray())).toString(16)
        return File(cacheDir, name + url.substringAfterLast('/').substringBefore('?').substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" })
    }

    fun isCached(url: String?): Boolean = !url.isNullOrEmpty() && getCacheFile(url).isFile

    fun isDownloading(url: String?): Boolean = url != null && running.containsKey(url)

    fun load(tag: Any, url: String, callback: LoadCallback) {
        if (isCached(url)) {
            mainHandler.post { callback.onSuccess(url, getCacheFile(url).absolutePath) }
            return
        }
        synchronized(callbacks) {
            callbacks.getOrPut(url) { mutableListOf() }.add(tag to callback)
            if (running.containsKey(url)) return
            val token = Any()
            owners[url] = token
            running[url] = executor.submit { current.set(token); try { fetch(url) } finally { current.remove() } }
        }
    }

    fun cancelByTag(tag: Any) {
        synchronized(callbacks) {
            callbacks.forEach { (url, list) ->
                list.removeAll { it.first == tag }
                if (list.isEmpty()) running.remove(url)?.cancel(true)
            }
            callbacks.values.removeAll { it.isEmpty() }
        }
    }

    private fun fetch(url: String) {
        val target = getCacheFile(url)
        val temp = File(target.path + "." + Thread.currentThread().id + ".tmp")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code()} for $url")
                val total = body.contentLength()
                var done = 0L
                var lastProgress = -1
                body.byteStream().use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val progress = if (total > 0) (done * 100 / total).toInt() else 0
                            if (progress != lastProgress) {
                                lastProgress = progress
                                dispatch(url, false) { it.onProgress(url, progress) }
                            }
                        }
                    }
                }
            }
            if (!temp.renameTo(target)) throw java.io.IOException("cannot rename $temp")
            dispatch(url, true) { it.onSuccess(url, target.absolutePath) }
        } catch (e: Exception) {
            temp.delete()
            dispatch(url, true) { it.onFailure2(url, e) }
        }
    }

    private fun dispatch(url: String, finished: Boolean, call: (LoadCallback) -> Unit) {
        val targets = synchronized(callbacks) {
            if (owners[url] !== current.get()) {
                null
            } else if (finished) {
                running.remove(url)
                owners.remove(url)
                callbacks.remove(url)
            } else {
                callbacks[url]?.toList()
            }
        } ?: return
        mainHandler.post { targets.forEach { call(it.second) } }
    }
}
