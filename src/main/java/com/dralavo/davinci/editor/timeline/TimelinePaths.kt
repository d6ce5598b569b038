/*
 * Builds the pTimeline directory path under the app's internal files directory.
 */
package com.dralavo.davinci.editor.timeline

import java.io.File
import tv.athena.util.RuntimeInfo

object TimelinePaths {
    /**
     * TimeLine文件目录，不带分隔符
     */
    val timelineDir: String = RuntimeInfo.getSAppContext().filesDir.absolutePath + File.separator + "pTimeline"
}
