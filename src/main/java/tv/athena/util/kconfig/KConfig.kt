/*
 * Holds shared environment settings for the app. initConfig takes an IAppConfig, works out the
 * package type, and caches the matching host and environment flags in public fields. On debuggable
 * builds the package type comes from a saved preference or from the supplied config; on other
 * builds it is always release. Most interface methods pass straight through to the supplied
 * config, so initConfig must run before any of them. getConfig reads the app's BuildConfig fields
 * by reflection and fills a map on first use.
 */
package tv.athena.util.kconfig

import java.util.concurrent.ConcurrentHashMap
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import tv.athena.util.pref.CommonPref

/**
 * 公共配置; host, APPid等;
 * 通过packageType() 切换环境;
 * 生产;测试;开发
 *
 */
public object KConfig : IAppConfig {
  const val TYPE_RELEASE = "0"
  const val TYPE_TEST = "1"
  const val TYPE_DEV = "2"

  /**
   * This is lateinit, so calling any forwarding method before initConfig throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var config: IAppConfig

  /**
   * 是否是生产环境
   */
  @JvmField
  var isEnvPrd: Boolean = true

  private var configsMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

  /**
   * 发布类型
   * 0 - 上线
   * 1 - 测试
   * 2 - 开发
   */
  @JvmField
  var packageType: String = TYPE_RELEASE

  /**
   * host
   * 默认为上线环境
   */
  @JvmField
  var host: String = ""

  /**
   * 是否为上线环境
   */
  @JvmField
  var isRelease: Boolean = true

  /**
   * On a debuggable build, a stored "packageType" preference overrides config.packageType(). For
   * example, a stored "1" gives the test type even when the config returns "2".
   */
  private fun evalPackageType(): String {
    return if (RuntimeInfo.sIsDebuggable) {
      // The key is checked first so that a missing preference falls through to the config instead
      // of defaulting to release.
      if (CommonPref.instance()?.contain("packageType") == true) {
        CommonPref.instance()?.getString("packageType") ?: TYPE_RELEASE
      } else {
        config.packageType()
      }
    } else {
      TYPE_RELEASE
    }
  }

  private fun initBuildConfig() {
    try {
      configsMap = ConcurrentHashMap()
      // If the BuildConfig class cannot be found, the error is only printed and the map stays
      // empty. Each later lookup then retries the reflection.
      val c = Class.forName(RuntimeInfo.sPackageName + ".BuildConfig")
      val fields = c.declaredFields
      for (field in fields) {
        field.isAccessible = true
        val name = field.name
        // These are static fields, so the argument passed to get is not used as an instance.
        val value = field.get(c)
        configsMap[name] = value
      }
    } catch (t: Throwable) {
      t.printStackTrace()
    }
  }

  private fun getConfigValue(key: String): Any? {
    // An empty map means nothing has loaded yet, so the load is retried here.
    if (FP.empty(configsMap)) {
      initBuildConfig()
    }
    return configsMap[key]
  }

  fun initConfig(config: IAppConfig) {
    this.config = config
    // The order matters here: host() and envPrd() switch on the packageType field, so that field
    // must be set before them.
    this.packageType = packageType()
    this.host = host()
    this.isEnvPrd = envPrd()
    this.isRelease = release()
  }

  /**
   * 配置是否上线
   *
   * @return Boolean
   */
  fun release() = !RuntimeInfo.sIsDebuggable

  /**
   * Only the preference is written here. The cached fields keep their values until initConfig runs
   * again. An unknown type such as "5" is stored as "0".
   */
  fun setPackageType(type: String) {
    if (!RuntimeInfo.sIsDebuggable) {
      return
    }
    CommonPref.instance()?.put(
      "packageType", when (type) {
        TYPE_RELEASE,
        TYPE_TEST,
        TYPE_DEV -> type
        else -> TYPE_RELEASE
      }
    )
  }

  /**
   * 获取 BuildConfig 里面的值
   *
   * @param key String
   * @return Any?
   */
  fun getConfig(key: String): Any? {
    return getConfigValue(key)
  }

  override fun packageType() = evalPackageType()

  override fun appIdPrd() = config.appIdPrd()

  override fun appIdTest() = config.appIdTest()

  override fun appIdDev() = config.appIdDev()

  /**
   * This uses the cached field, so the result reflects the type chosen at initConfig, not a later
   * setPackageType call.
   */
  fun appId(): String {
    return when (packageType) {
      KConfig.TYPE_RELEASE -> appIdPrd()
      KConfig.TYPE_TEST -> appIdTest()
      KConfig.TYPE_DEV -> appIdDev()
      else -> appIdPrd()
    }
  }

  override fun hostDev() = config.hostDev()

  override fun hostPrd() = config.hostPrd()

  override fun hostTest() = config.hostTest()

  fun host(): String {
    return when (packageType) {
      KConfig.TYPE_RELEASE -> hostPrd()
      KConfig.TYPE_TEST -> hostTest()
      KConfig.TYPE_DEV -> hostDev()
      else -> hostPrd()
    }
  }

  /**
   * Only the release type and unrecognised values count as production.
   */
  fun envPrd(): Boolean {
    return when (packageType) {
      KConfig.TYPE_RELEASE -> true
      KConfig.TYPE_TEST -> false
      KConfig.TYPE_DEV -> false
      else -> true
    }
  }

  /**
   * 微博appId
   *
   * @return String
   */
  override fun weiboAppId(): String {
    return config.weiboAppId()
  }

  /**
   * 微博appSecret
   *
   * @return String
   */
  override fun weiboSecret(): String {
    return config.weiboSecret()
  }

  /**
   * 微信 AppId
   *
   * @return String
   */
  override fun wechatAppId(): String {
    return config.wechatAppId()
  }

  /**
   * 微信 AppSecret
   *
   * @return String
   */
  override fun wechatSecret(): String {
    return config.wechatSecret()
  }

  /**
   * QQ AppId
   *
   * @return String
   */
  override fun qqAppId(): String {
    return config.qqAppId()
  }

  /**
   * QQ AppSecret
   *
   * @return String
   */
  override fun qqSecret(): String {
    return config.qqSecret()
  }

  override fun crashAppId(): String {
    return config.crashAppId()
  }
}
