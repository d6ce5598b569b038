/*
 * Supplies the push SDK's log files from MaterialEditService's edit images, or null when Axis has
 * no such service.
 */
package com.alvivel.push

import com.alvivel.push.api.MaterialEditService
import push.api.LogFileProvider
import java.io.File
import tv.athena.core.axis.Axis

class MaterialImageProvider : LogFileProvider {

    override fun getLogFiles(): List<File>? {
        return Axis.getService(MaterialEditService::class.java)?.getMaterialEditImg()
    }

}
