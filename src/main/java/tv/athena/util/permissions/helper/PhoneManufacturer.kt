package tv.athena.util.permissions.helper

import android.os.Build
import java.util.Locale

/** The phone's maker, lower case, and the makers whose settings screens differ. */
object PhoneManufacturer {
    @JvmField
    val MANUFACTURER: String = Build.MANUFACTURER.lowercase(Locale.US)

    const val HUAWEI = "huawei"
    const val XIAOMI = "xiaomi"
    const val OPPO = "oppo"
    const val VIVO = "vivo"
    const val MEIZU = "meizu"

    /** System property holding the MIUI version, e.g. "V12". */
    const val MIUI_VERSION_NAME = "ro.miui.ui.version.name"
}
