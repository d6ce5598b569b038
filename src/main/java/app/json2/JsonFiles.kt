/*
 * Reads a JSON object from a file, or writes a JSON object or a raw string to a file. Each call
 * opens and finishes with the file by itself.
 */
package app.json2

import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

/**
 * Json file helper.
 */
object JsonFiles {
    /**
     * Read json from a file.
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun readJsonFile(filePath: String): JSONObject {
        // 使用 Java 内置的流读取 json 文件
        val jsonStr = BufferedReader(FileReader(filePath)).use { it.readText() }

        // JSONException is thrown if the text is not a single JSON object.
        return JSONObject(jsonStr)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeJsonFile(jsonObject: JSONObject, filePath: String) {
        // FileWriter truncates an existing file, so the old content is replaced rather than
        // appended.
        val bufferedWriter = BufferedWriter(FileWriter(filePath))
        bufferedWriter.write(jsonObject.toString())
        bufferedWriter.close()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeJsonString(jsonStr: String, filePath: String) {
        val bufferedWriter = BufferedWriter(FileWriter(filePath))
        // The string is written as given, with no check that it is valid JSON.
        bufferedWriter.write(jsonStr)
        bufferedWriter.close()
    }
}
