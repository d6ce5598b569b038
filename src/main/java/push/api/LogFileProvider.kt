/*
 * Supplies a list of log files, and the result may be null.
 */
package push.api

import java.io.File

interface LogFileProvider {
    fun getLogFiles(): List<File>?
}
