/*
 * Stores one ConfigResponse per bssCode as a Java-serialized file in a config folder under the app
 * cache directory, and reads it back. Both reading and writing run inside a CoroutinesTask.
 * getConfigs reports a missing or unreadable file as an error through the caller's onError. A
 * failed write is only logged.
 */
package tv.athena.config.manager.data

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigCacheSource: IDataSource {
    companion object {
        /**
         * The bssCode fills %s, so code home maps to config_home.dat.
         */
        private val FILE_NAME_FORMAT = "config_%s.dat"
        val TAG = "ConfigCacheSource"
    }

    private fun getCacheFile(bssCode: String): File {
        // Needs the app context to be set in RuntimeInfo, or the !! throws.
        var cacheDir = StorageUtils.getCacheDir(RuntimeInfo.getSAppContext()!!)
        val configCacheDir = File(cacheDir, "config")
        // Creates the folder on first use so the output stream in saveCache can open a file inside
        // it.
        if (!configCacheDir.exists()) {
            configCacheDir.mkdirs()
        }
        val fileName = String.format(FILE_NAME_FORMAT, bssCode)
        return File(configCacheDir, fileName)
    }

    private fun readCache(bssCode: String): ConfigResponse? {
        var ois: ObjectInputStream? = null
        var resp: ConfigResponse? = null
        var inputStream: FileInputStream? = null
        try {
            var cacheFile = getCacheFile(bssCode)
            inputStream = FileInputStream(cacheFile)
            ois = ObjectInputStream(inputStream)
            // Any IOException, such as a missing file on first launch, leaves resp null, which
            // getConfigs treats as a cache miss.
            resp = ois.readObject() as ConfigResponse
        } catch (e: IOException) {
            KLog.d("config", "readCache error $e")
        } finally {
            inputStream?.close()
        }
        return resp
    }

    private fun saveCache(response: ConfigResponse) {
        // The name comes from the response's own bssCode, so readCache finds this file when asked
        // for the same code.
        var cacheFile = getCacheFile(response.bssCode)
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            fos = FileOutputStream(cacheFile)
            oos = ObjectOutputStream(fos)
            // Replaces whatever was stored earlier for that code.
            oos.writeObject(response)
        } catch (e: FileNotFoundException) {
            KLog.d("config", "saveCache error $e")
        } finally {
            fos?.close()
            oos?.close()
        }
    }

    override fun getConfigs(
        request: ConfigRequest,
        onResponse: (ConfigResponse) -> Unit,
        onError: ((Throwable?) -> Unit)?
    ) {
        try {
            // Only request.bssCode is used; the other request fields do not affect what is read.
            CoroutinesTask { readCache(request.bssCode) }
                .onResponse {
                    // A null result, meaning no file or a failed read, becomes the error "cache is
                    // null".
                    it?.let (onResponse) ?: onError?.invoke(Exception("cache is null"))
                }
                .onError {
                    onError?.invoke(it)
                }
                .run()
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while building or starting the task.
            onError?.invoke(e)
        }
    }

    override fun updateConfigs(response: ConfigResponse) {
        // Nothing tells the caller whether the save succeeded; errors only reach the log.
        CoroutinesTask {
            saveCache(response)
        }
            .onError {
                KLog.e(TAG, "", it)
            }
            .run()
    }
}
