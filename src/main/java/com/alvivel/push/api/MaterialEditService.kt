/*
 * Kept service contract whose single method returns a list of files.
 */
package com.alvivel.push.api

import androidx.annotation.Keep
import java.io.File

@Keep
interface MaterialEditService {
    fun getMaterialEditImg(): List<File>
}
