/*
 * Keeps values from AppConfig in sync with local preferences and with the push SDK settings. Each
 * push watcher applies the current value once, then registers a callback that applies it again on
 * every change of its key. watchConfigKey only stores each new value into preferences, typed by
 * the class it is given, and registerAdConfigKeys uses it for the ad keys. Push values are applied
 * only when they pass a check, which is a non-blank host or a non-negative int, so an invalid
 * remote value leaves the earlier SDK setting in place.
 */
package com.ai.piccut.util.push

import com.dralavo.commonutil.util.PreferenceUtil
import com.alvivel.push.PushSdkConfig
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.klog.api.KLog

/**
 * @param T 要存储的配置值的类型
 * @param type key对应的类型
 * @param key 配置的key
 */
fun <T> watchConfigKey(type: Class<T>, key: String) {
    AppConfig.registerKeyChanged(
        key,
        object : ConfigKeyChangedCallBack {
            override fun keyChanged(valuse: String) {
                // Nothing is stored at registration, so the preference holds a value only after
                // the key has changed once.
                saveConfigValue(type, key, valuse)
            }
        })
}

/**
 * 监听push相关的配置信息
 */
fun watchPushUpload() {
    // Applying the value before registering sets the SDK from the current config even if the key
    // never changes.
    setPushUpload()
    AppConfig.registerKeyChanged("push_upload", object : ConfigKeyChangedCallBack {
        override fun keyChanged(valuse: String) {
            reloadPushUpload()
        }
    })
}

fun watchRegType() {
    setRegType()
    AppConfig.registerKeyChanged("push_reg_type", object : ConfigKeyChangedCallBack {
        override fun keyChanged(valuse: String) {
            reloadRegType()
        }
    })
}

fun watchPushCustomHost() {
    setPushCustomHost()
    AppConfig.registerKeyChanged("push_custom_host", object : ConfigKeyChangedCallBack {
        override fun keyChanged(valuse: String) {
            reloadPushCustomHost()
        }
    })
}

fun <T> saveConfigValue(type: Class<T>, key: String, value: String) {
    saveConfigKeyValue(type, key, value)
}

fun reloadPushCustomHost() {
    setPushCustomHost()
}

fun reloadRegType() {
    setRegType()
}

fun reloadPushUpload() {
    setPushUpload()
}

/**
 * 存储Key对应的配置值，其中 ：
 * @param T 要存储的值的类型
 * @param type key对应的类型
 */
fun <T> saveConfigKeyValue(type: Class<T>, key: String, value: String) {
    // A value that fails to parse, such as "abc" for Int, or an unsupported type ends in the catch
    // below, so nothing is saved and the caller is not told.
    try {
        KLog.i("AppConfigUtils", "saveConfigKeyValue  $key => $value")
        // Int::class.java and the others are primitive classes, so their canonical names are
        // "int", "long" and the like; a boxed class such as java.lang.Integer falls to the else
        // branch.
        when (type.canonicalName) {
            Boolean::class.java.canonicalName -> {
                // Any text other than "true", in any letter case, stores false.
                PreferenceUtil.putBoolean2(key, value.toBoolean())
            }

            Int::class.java.canonicalName -> {
                PreferenceUtil.putInt2(key, value.toInt())
            }

            Long::class.java.canonicalName -> {
                PreferenceUtil.putLong2(key, value.toLong())
            }

            Float::class.java.canonicalName -> {
                // Float goes straight through the preferences editor with a synchronous commit,
                // and if getPreferences gives null, nothing is written.
                PreferenceUtil.getPreferences()?.edit()?.putFloat(key, value.toFloat())?.commit()
            }

            String::class.java.canonicalName -> {
                PreferenceUtil.putString2(key, value)
            }

            else -> {
                throw IllegalArgumentException("Not support save this config type ${type.canonicalName}")
            }
        }
    } catch (e: Exception) {
        KLog.w("AppConfigUtils", "saveConfigKeyValue exception ${e.message}")
        e.printStackTrace()
    }
}

/**
 * 设置push的服务器地址
 */
fun setPushCustomHost() {
    val value = AppConfig.getString("push_custom_host", "push.example")
    // A blank host is ignored and the earlier SDK host stays.
    if (value.isBlank().not()) {
        KLog.i("AppConfigUtils", "setPushCustomHost:$value")
        PushSdkConfig.setCustomHost(value)
    }
}

fun setRegType() {
    val value = AppConfig.getInt("push_reg_type", 1)
    // A negative value is ignored; 1 is given as the default when the key is read.
    if (value >= 0) {
        KLog.i("AppConfigUtils", "setRegType:$value")
        PushSdkConfig.regType = value
    }
}

private fun setPushUpload() {
    val value = AppConfig.getInt("push_upload", 1)
    if (value >= 0) {
        KLog.i("AppConfigUtils", "setPushUpload:$value")
        PushSdkConfig.pushUploadFlag = value
    }
}


/**
 * Each key is stored under its own name with the type given here, so readers of these preferences
 * must use the same type.
 */
fun registerAdConfigKeys() {
    // 打开广告的延迟时间
    watchConfigKey(Long::class.java, "select_pic_open_ad_duration")

    // 广告开关：是否间隔插播一次流水广告
    watchConfigKey(Boolean::class.java, "key_is_series_to_open_ad")

    // 控制模板，背景确定后弹出流水广告
    watchConfigKey(Boolean::class.java, "key_series_to_open_bg_ad")

    // 控制是否展示首页模板流水广告
    watchConfigKey(Boolean::class.java, "key_series_to_open_template_ad")

    // 控制是否展示首页拼图流水广告
    watchConfigKey(Boolean::class.java, "key_series_to_open_make_ad")

    // 首页插流水间隔个数
    watchConfigKey(Int::class.java, "key_main_ad_card_interval")
}
