/*
 * Callbacks through which a task reports its start, progress, finished file and errors.
 */
package app.callback

import java.io.File

interface TaskListener {

    fun onProgress(progress:Int)

    fun onStart()

    fun onFinish()

    fun onFileReady(file:File)

    fun onError(errorCode:Int,errorMessage:String)
}
