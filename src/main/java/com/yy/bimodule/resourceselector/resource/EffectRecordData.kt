/*
 * Serializable holder for a nullable list of strings, initially null.
 */
package com.yy.bimodule.resourceselector.resource

import java.io.Serializable
import java.util.ArrayList

class EffectRecordData : Serializable {
    companion object

    var items: ArrayList<String>? = null
}
