/*
 * Gathers the utility singletons behind one object, reachable either through a @JvmStatic function
 * or through a Kotlin property of the same name. Every accessor hands back the referenced object
 * directly, except commonPref, which asserts non-null on CommonPref.instance().
 */
package tv.athena.util

import kotlin.jvm.JvmStatic
import tv.athena.util.diskcache.DiskCacheUtils
import tv.athena.util.image.YYImageUtils
import tv.athena.util.pref.CommonPref
import tv.athena.util.toast.ToastUtil
import tv.athena.util.valid.BlankUtil

object YYUtils {

    @JvmStatic
    fun appMetaDataUtil(): AppMetaDataUtil = AppMetaDataUtil

    @JvmStatic
    fun blankUtil(): BlankUtil = BlankUtil

    /**
     * Calls CommonPref.instance() again on every call, and the !! makes a null result throw
     * NullPointerException rather than return null.
     */
    @JvmStatic
    fun commonPref(): CommonPref = CommonPref.instance()!!

    @JvmStatic
    fun commonUtils(): CommonUtils = CommonUtils

    @JvmStatic
    fun deviceUtils(): DeviceUtils = DeviceUtils

    @JvmStatic
    fun dimensUtils(): DimensUtils = DimensUtils

    @JvmStatic
    fun diskCacheUtils(): DiskCacheUtils = DiskCacheUtils

    @JvmStatic
    fun imeUtil(): ImeUtil = ImeUtil

    @JvmStatic
    fun permissionUtils(): PermissionUtils = PermissionUtils

    @JvmStatic
    fun resolutionUtils(): ResolutionUtils = ResolutionUtils

    @JvmStatic
    fun timeUtils(): TimeUtils = TimeUtils

    @JvmStatic
    fun toastUtil(): ToastUtil = ToastUtil

    @JvmStatic
    fun versionUtil(): VersionUtil = VersionUtil

    @JvmStatic
    fun yyImageUtils(): YYImageUtils = YYImageUtils

    /**
     * These properties mirror the functions above; each getter re-evaluates its expression on
     * every read and has no backing field.
     */
    val appMetaDataUtil: AppMetaDataUtil get() = AppMetaDataUtil

    val blankUtil: BlankUtil get() = BlankUtil

    /**
     * Carries the same non-null assertion as commonPref(), so reading it can throw too.
     */
    val commonPref: CommonPref get() = CommonPref.instance()!!

    val commonUtils: CommonUtils get() = CommonUtils

    val deviceUtils: DeviceUtils get() = DeviceUtils

    val dimensUtils: DimensUtils get() = DimensUtils

    val diskCacheUtils: DiskCacheUtils get() = DiskCacheUtils

    val imeUtil: ImeUtil get() = ImeUtil

    val permissionUtils: PermissionUtils get() = PermissionUtils

    val resolutionUtils: ResolutionUtils get() = ResolutionUtils

    val timeUtils: TimeUtils get() = TimeUtils

    val toastUtil: ToastUtil get() = ToastUtil

    val versionUtil: VersionUtil get() = VersionUtil

    val yyImageUtils: YYImageUtils get() = YYImageUtils
}
